/*
 * Callback for a change to a poem's collected state, keyed by poem id.
 */
package com.hm.poetry.recite;

public interface OnCollectChangedListener {
	
	void OnCollectChanged(boolean isCollected, int id);
}
