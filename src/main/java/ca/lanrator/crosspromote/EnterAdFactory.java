package ca.lanrator.crosspromote;

import ca.lanrator.crosspromote.data.EnterAdData;

public class EnterAdFactory {

	/**
	 * Get the appropriate enter ad unit object working with the specified data.
	 * @param data EnterAd data
	 * @return Object of the appropriate type
	 */
	public EnterAdUnit getEnterAd(EnterAdData data) {
		
		EnterAdUnit view = null;
		
		if (data.getFormat().equals("banner")) {
			view = EnterAdBanner.newInstance(data);
		}
		else if (data.getFormat().equals("full")) {
			view = EnterAdFull.newInstance(data);
		}
		else {
			view = EnterAdUnit.newInstance(data);
		}		
		return view;
	}
}
