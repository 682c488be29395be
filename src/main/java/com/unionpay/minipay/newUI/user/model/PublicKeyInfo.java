/*
 * Holds the portal public key as raw bytes. The constructor first picks one of two built-in hex
 * strings by comparing AppConfig.portalBaseUrl with the development portal URL, and converts it
 * with HexDecoder. It then replaces that choice with the system property minipay.portal.pubkey
 * when the property is set. Callers read the result through getPubKey, and setPubKey can overwrite
 * it at any time.
 */
package com.unionpay.minipay.newUI.user.model;

import com.unionpay.minipay.newUI.AppConfig;
import com.unionpay.minipay.newUI.user.util.HexDecoder;

public class PublicKeyInfo {
    /**
     * Hex text that is decoded only when the URL check in the constructor matches.
     */
    private String stringPKDevelop ="30820122300d06092a864886f70d01010105000382010f003082010a02820101008"
    		+"46c00bd580b40cf57449694a4f1bd888e47aba34b951141b5c9d90587ff5fc18d157b386560ef62853191dbb81a53"
    		+"8d48c400e60a0e5843629955abd19032f37798cb1448a9e27c4d669c16bb4b6f7de62befa000c6cf5cbd9f59435"
    		+"4dda85ee8ea4a88b7d9d31f7cb5971e18fe2be23b728dc01ddd93b0c8a6b8bb21f08e57759bd798d84fc49c952c56"
    		+"9891a27f353a6b5c58ffe482155c72a441fab28e79a83b29ffe1acfa40e672faeb7eda74067cfb981531f3a357d7d"
    		+"9cce509cb9802e1d7d4bb27b9f217cd2b27f0e250078d3f5524690406c3f7b9f26e857bf3f06677553e9b99290f905"
    		+"d419a39ab5e7087d7b4d8c662384e19edc744a77080cc3b0203010001";
    /**
     * Hex text that is decoded for every other portal URL.
     */
    private String stringPK="30820122300d06092a864886f70d01010105000382010f003082010a028201"
    		+"0100b9b9dd2f6893512c0495a0f09e8d9f27161d5847acbc613e920026d3aa07f6c7c80f919528a22"
    		+"1f00ff8542783ed30bc068e984c46b649e66b082e7e7d1104259a57ec1c7c575faca345a68ddb4884"
    		+"f5ce64f02ae673493f88bea71feb9c8e102b32e0e948f1e3b4535e72ac56a9bfb7178bed38171d0cb"
    		+"55b223cef80186c5561660753438f61f9281ba18372c4b4a9adf638813020dcfa90b879d07fc70869"
    		+"b6d5bf354957b394dcb35eb472926a6c9c32b3ee1632410c0a1be3ad78791fc26e12fe3ede65cee56"
    		+"89a102a67515e3da2930c7cb4c3ae53892f14299d143ac6d57dae528a89b5c8baae5aafda31f802c5"
    		+"78bd87bd8f2adee331da05e62401f10203010001";
	/**
	 * Decoded key bytes. The getter returns this same array and the setter stores the caller's
	 * array, so changes made through either reference are shared.
	 */
	private  byte [] pubKey;
   
    public PublicKeyInfo(){    	
    	// the development portal uses its own key
    	if(AppConfig.portalBaseUrl == "http://203.0.113.10:11000/portal/rest/")
    		setPubKey(HexDecoder.hexToBytes(stringPKDevelop.getBytes(), stringPKDevelop.getBytes().length));
    	else
    		setPubKey(HexDecoder.hexToBytes(stringPK.getBytes(), stringPK.getBytes().length));
    	// 设置：系统属性 minipay.portal.pubkey（十六进制）给出门户的公钥，缺省为上面的内置公钥
    	String configured = System.getProperty("minipay.portal.pubkey");
    	// This runs after the built-in choice, so a configured key always takes precedence. When
    	// the property is unset, the built-in key stays.
    	if (configured != null)
    		setPubKey(HexDecoder.hexToBytes(configured.getBytes(), configured.getBytes().length));
    }
    
	public byte[] getPubKey() {
		return pubKey;
	}
	public void setPubKey(byte[] pubKey) {
		this.pubKey = pubKey;
	}
}
