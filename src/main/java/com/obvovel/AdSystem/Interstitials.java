/*
 * Declares callbacks that report, per provider number, an interstitial's load start, completion,
 * failure, showing and hiding.
 */
package com.obvovel.AdSystem;

public class Interstitials
{
	public static interface IInterstitials
	{
		void OnInterstitialsLoadStarted(int provider);
		void OnInterstitialsLoadCompleted(int provider);
		void OnInterstitialsLoadFailed(int provider);
		void OnInterstitialsShow(int provider);
		void OnInterstitialsHide(int provider);
	}
}
