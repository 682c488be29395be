/*
 * Holds package-private fields only: three byte codes and length, sequence and offset integers.
 */
package com.bt.device;

public class TlvNode {
	byte typeCode;
	byte channelCode;
	byte modeCode;  
	int length;
	int sequence; 
	int offset;
}
