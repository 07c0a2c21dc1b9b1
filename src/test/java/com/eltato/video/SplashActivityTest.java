package com.eltato.video;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void startsHomeWithIndexData() {
		useDevice("860000000000001");
		start(SplashActivity.class, new Intent());
		MainActivity main = startNext(MainActivity.class);
		idleUntil(() -> texts(main.getWindow().getDecorView()).length() > 0);
		System.out.println(texts(main.getWindow().getDecorView()));
		assertTrue(texts(main.getWindow().getDecorView()).length() > 0);
	}
}
