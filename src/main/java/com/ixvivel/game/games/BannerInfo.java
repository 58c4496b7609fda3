/*
 * Holds one banner's picture string and action string, read through plain getters.
 */
package com.ixvivel.game.games;

public class BannerInfo {
	
	public String pic = null;
	public String action = null;
	
	public String getAction() {
		return action;
	}

	public String getPic() {
		return pic;
	}

}
