// Stand-in for the SwiftPass (WFT) payment plug-in's request bean.
package com.swiftfintech.pay.bean;

public class RequestMsg {
	private String tokenId, tradeType, schemeUri;

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setSchemeUri(String schemeUri) {
		this.schemeUri = schemeUri;
	}

	@Override
	public String toString() {
		return tradeType + " token=" + tokenId + " scheme=" + schemeUri;
	}
}
