package com.alvoro.model;

/**
 * Province and city indexes chosen in the bank address wheel.
 */
public class BankInfo {
	public int p;
	public int city;
}
