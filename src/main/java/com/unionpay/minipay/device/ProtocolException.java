/*
 * Checked exception that BluetoothCommandChannel.transceive throws when a reply's length or status
 * is wrong.
 */
package com.unionpay.minipay.device;

public class ProtocolException extends Exception
{
}
