package com.unionpay.minipay.newUI.vpn;

public class ParseResult {
    int certLength;
    int certOffset;
    int primaryOffset;
    int secondaryOffset;
}
