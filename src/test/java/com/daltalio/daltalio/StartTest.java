package com.daltalio.daltalio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void startOpensTheMapWithItsCommands() throws Exception {
		Phone phone = new Phone();
		phone.shows("mapCanvas");
		assertEquals("Peyk Boyutme Erazi axtar koklenme Haqqinda Cix", phone.commands());
	}
}
