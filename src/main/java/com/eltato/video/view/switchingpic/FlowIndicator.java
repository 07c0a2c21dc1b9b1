/*
 * Contract for an indicator that a ViewFlow drives with its switch and scroll callbacks.
 */
package com.eltato.video.view.switchingpic;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
