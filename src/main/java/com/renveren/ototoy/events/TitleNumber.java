package com.renveren.ototoy.events;

public class TitleNumber {

	public String title;
	public int number;

	public TitleNumber(String title, int number) {
		this.title = title;
		this.number = number;
	}
}
