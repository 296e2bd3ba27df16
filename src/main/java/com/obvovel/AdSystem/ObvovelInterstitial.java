/*
 * Declares callbacks for two interstitial kinds, plain and custom, each reporting show, close with
 * the pressed button, a button error with its code, reload and removal.
 */
package com.obvovel.AdSystem;

public class ObvovelInterstitial
{
	public static interface IObvovelInterstitial
	{
		void OnObvovelInterstitialShow();
		void OnObvovelInterstitialClose(int button);
		void OnObvovelInterstitialButtonWithError(int button, int errorCode);
		void OnObvovelInterstitialReloaded();
		void OnObvovelInterstitialRemoved();
		void OnObvovelInterstitialCustomShow();
		void OnObvovelInterstitialCustomClose(int button);
		void OnObvovelInterstitialCustomButtonWithError(int button, int errorCode);
		void OnObvovelInterstitialCustomReloaded();
		void OnObvovelInterstitialCustomRemoved();
	}
}
