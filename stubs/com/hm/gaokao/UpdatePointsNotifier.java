// Stand-in for the ad and points service's callback interface, which can't be had here.
package com.hm.gaokao;

/**
 * Receives the answer of a points call.
 */
public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
