/*
 * Activity base that broadcasts its lifecycle to every segment attached to it. For most callbacks
 * it calls each segment's will- hook before the superclass call and its did- hook after, so
 * segments can act on both sides of the framework's work. Creation gets only the did- hook, and
 * activity results are forwarded after the superclass has handled them. The attached set is looked
 * up again on each callback, and both a null set and null entries are skipped.
 */
package com.fenvivex.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.segment.Segment;

import java.util.Set;

@TypeMarker
public abstract class BaseSegmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the did- hook fires here, after super.onCreate has returned; there is no
		// will-create notification.
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidCreate();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// The same set reference serves both the will- and did- passes; it is not fetched again
		// after super.onStart.
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityWillStart();
				}
			}
		}
		super.onStart();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidStart();
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityWillRestart();
				}
			}
		}
		super.onRestart();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidRestart();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityWillResume();
				}
			}
		}
		super.onResume();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidResume();
				}
			}
		}
	}

	@Override
	protected void onLoadViewFinish() {
		// Wraps the superclass's load-finished step the same way as the lifecycle callbacks, using
		// dealOnActivityWillLoadViewFinish as the pre-hook.
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.dealOnActivityWillLoadViewFinish();
				}
			}
		}
		super.onLoadViewFinish();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidLoadViewFinish();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityWillPause();
				}
			}
		}
		super.onPause();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidPause();
				}
			}
		}

	}

	@Override
	protected void onStop() {
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityWillStop();
				}
			}
		}
		super.onStop();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidStop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The lookup happens before super.onDestroy, so the did-destroy pass reaches the segments
		// that were attached when destruction began.
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityWillDestroy();
				}
			}
		}
		super.onDestroy();
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityDidDestroy();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		// Segments get results after the superclass has handled them, and every attached segment
		// receives every result whatever its request code.
		Set<Segment> attachedSegments = Segment.getAttachedSegments(this);
		if (attachedSegments != null) {
			for (Segment s : attachedSegments) {
				if (s != null) {
					s.onActivityResult(_requestCode, _resultCode, _data);
				}
			}
		}
	}
}
