/*
 * Stand-in for Google Maps for Android's GoogleMap, which no registry here serves and which needs the
 * Play services app at run time. Only what MapsDashboardActivity calls. Its view draws each marker as a
 * solid dot with its title on a plain background, x from longitude -180..180 and y from latitude
 * 90..-90; its content description lists each marker as "title: snippet". A long press hands the
 * long-click listener that point; a tap on a dot hands the marker-click listener that marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private OnMapLongClickListener longClickListener;
	private OnMarkerClickListener markerClickListener;
	final MapView view;

	GoogleMap(Context context) {
		view = new MapView(context);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		StringBuilder description = new StringBuilder();
		for (Marker shown : markers) {
			description.append(shown.getTitle()).append(": ").append(shown.getSnippet()).append('\n');
		}
		view.setContentDescription(description);
		view.invalidate();
		return marker;
	}

	public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	class MapView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float radius = 8 * getResources().getDisplayMetrics().density;
		private final GestureDetector gestures;

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
			paint.setTextSize(2 * radius);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					for (Marker marker : markers) {
						if (Math.hypot(x(marker.getPosition()) - e.getX(), y(marker.getPosition()) - e.getY()) <= 2 * radius) {
							if (markerClickListener != null) {
								// The listener's return value is ignored in this stub. The real
								// GoogleMap, on false, goes on to centre the marker and open its
								// info window.
								markerClickListener.onMarkerClick(marker);
							}
							break;
						}
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (longClickListener != null) {
						longClickListener.onMapLongClick(new LatLng(90 - 180.0 * e.getY() / getHeight(),
								360.0 * e.getX() / getWidth() - 180));
					}
				}
			});
		}

		float x(LatLng position) {
			return (float) ((position.longitude + 180) / 360 * getWidth());
		}

		float y(LatLng position) {
			return (float) ((90 - position.latitude) / 180 * getHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return gestures.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Marker marker : markers) {
				paint.setColor(Color.rgb(0xD0, 0x20, 0x20));
				canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), radius, paint);
				paint.setColor(Color.rgb(0x20, 0x20, 0x20));
				// Titles are drawn beside every dot here, whereas the real map shows a title only
				// in the info window after a tap.
				canvas.drawText(marker.getTitle(), x(marker.getPosition()) + 1.5f * radius,
						y(marker.getPosition()) + radius / 2, paint);
			}
		}
	}
}
