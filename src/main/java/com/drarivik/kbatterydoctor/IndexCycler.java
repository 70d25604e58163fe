/*
 * Tracks which of three page slots, 0 to 2, is current, starting at 1. advance and rewind move the
 * stored index with wrap-around, while nextIndex and previousIndex compute a neighbour of any
 * given slot without changing state.
 */
package com.drarivik.kbatterydoctor;

final class IndexCycler {
    final ChargeRecordActivity activity;
	private int index;
	private int maxIndex;
	
	IndexCycler(ChargeRecordActivity activity) {
        this.activity = activity;
		maxIndex = 2;
		index = 1;
	}
	
	public int nextIndex(int position) {
		if (position > maxIndex || position < 0) {
			// Out-of-range positions give -1 rather than wrapping; for example, nextIndex(3) is -1
			// while nextIndex(2) is 0, and previousIndex(0) is 2.
			return -1;
		} else if (position == maxIndex) {
			return 0;
		} else {
			return position + 1;
		}
	}
	
	public void advance() {
		if(index == maxIndex) {
			index = 0;
		} else {
			index++;
		}
	}
	
	public int previousIndex(int position) {
		if (position > maxIndex || position < 0) {
			return -1;
		} else if (position == 0) {
			return maxIndex;
		} else {
			return position - 1;
		}
	}
	
	public void rewind() {
		if(index == 0) {
			index = maxIndex;
		} else {
			index--;
		}
	}
	
	public int getIndex() {
		return index;
	}

}
