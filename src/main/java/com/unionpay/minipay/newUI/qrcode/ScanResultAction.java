/*
 * Four named result actions, with no fields or behavior attached.
 */
package com.unionpay.minipay.newUI.qrcode;

enum ScanResultAction {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
