/*
 * Chat input composite that inflates even_input_view into itself and wires its buttons to one
 * click listener. The face button toggles a hidden panel that holds a ViewPager of face grids. The
 * pager's adapter slices the FaceMoods list into pages of FACES_PER_PAGE, and each grid reports a
 * tapped face's name to the InputListener. Confirming sends the field's text to the same listener
 * and then empties the field. Tapping the field, or calling closeWindow, hides the panel.
 */
package com.fenvivex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvivex.R;
import com.fenvivex.datamodel.FaceMoods;

import java.util.List;

/**
 * Chat input bar (even_input_view): a text field with a confirm button, and a face button that
 * opens a paged grid of the FaceMoods faces below it. A tapped face and the confirmed text go to
 * the InputListener; the text field is cleared after confirming.
 */
public class InputView extends LinearLayout {
	/**
	 * Faces per grid page; the page count is the ceiling of faces over this number, so 23 faces
	 * make 3 pages.
	 */
	private static final int FACES_PER_PAGE = 10;

	public interface InputListener {
		void faceMoodOnClick(String text);

		void confirmOnClick(View v, String text);
	}

	private InputListener inputListener;
	private final View bottomContainer;
	private final EditText inputEditText;
	private final View pageOnePoint;
	private final View pageTwoPoint;
	/**
	 * The pages' subList views read from this list, so every page slices the same data.
	 */
	private final List<FaceMoods.MoodModel> moods = FaceMoods.getMoodList();

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.inputFaceButton:
				if (bottomContainer.getVisibility() == View.VISIBLE) {
					bottomContainer.setVisibility(View.GONE);
				} else {
					// The keyboard is hidden before the panel opens, so the two do not cover the
					// screen together.
					hideKeyboard();
					bottomContainer.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.inputConfirmButton:
				String text = inputEditText.getText().toString();
				if (inputListener != null) {
					// The text is sent even when empty, and the field is cleared whether or not a
					// listener is set.
					inputListener.confirmOnClick(v, text);
				}
				inputEditText.setText("");
				break;
			case R.id.inputEditText:
				// Tapping the field closes the face panel, leaving room for the keyboard.
				bottomContainer.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public InputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// With attachToRoot true, the layout's views become direct children of this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.even_input_view, this, true);
		bottomContainer = findViewById(R.id.inputViewBottomContainer);
		inputEditText = (EditText) findViewById(R.id.inputEditText);
		pageOnePoint = findViewById(R.id.pageOnePointImageView);
		pageTwoPoint = findViewById(R.id.pageTowPointImageView);
		findViewById(R.id.inputFaceButton).setOnClickListener(clickListener);
		findViewById(R.id.inputConfirmButton).setOnClickListener(clickListener);
		inputEditText.setOnClickListener(clickListener);
		bottomContainer.setVisibility(View.GONE);
		ViewPager pager = (ViewPager) findViewById(R.id.moodFaceViewPager);
		pager.setAdapter(new FacePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPagePoint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Marks the first page's dot before any page change has been reported.
		showPagePoint(0);
	}

	public void setInputListener(InputListener inputListener) {
		this.inputListener = inputListener;
	}

	/** Hides the face panel and the soft keyboard. */
	public void closeWindow() {
		bottomContainer.setVisibility(View.GONE);
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token identifies the window whose keyboard is hidden, whichever view
		// in it has focus.
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	/** The page dots are selected for the page shown; the layout's drawables show the state. */
	private void showPagePoint(int page) {
		pageOnePoint.setSelected(page == 0);
		// Only two dots exist, so pages past the second select neither.
		pageTwoPoint.setSelected(page == 1);
	}

	private class FacePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return (moods.size() + FACES_PER_PAGE - 1) / FACES_PER_PAGE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(getContext()).inflate(R.layout.even_item_mood_page, container, false);
			GridView grid = (GridView) page.findViewById(R.id.mood_pager_gridview);
			// Takes page position's slice, with the end clamped for a short final page. For
			// example, with 23 faces page 1 shows 10 to 19 and page 2 shows 20 to 22.
			final List<FaceMoods.MoodModel> faces = moods.subList(position * FACES_PER_PAGE,
					Math.min(moods.size(), (position + 1) * FACES_PER_PAGE));
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return faces.size();
				}

				@Override
				public Object getItem(int i) {
					return faces.get(i);
				}

				@Override
				public long getItemId(int i) {
					return i;
				}

				@Override
				public View getView(int i, View convertView, ViewGroup parent) {
					// A recycled grid cell is reused as it is; only its image is replaced.
					ImageView face = (ImageView) (convertView != null ? convertView
							: LayoutInflater.from(getContext()).inflate(R.layout.even_mood_face_item, parent, false));
					face.setImageResource(faces.get(i).getMoodResource());
					return face;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
					if (inputListener != null) {
						// The face's name is reported, not its image; the listener decides where
						// it goes.
						inputListener.faceMoodOnClick(faces.get(i).getMoodName());
					}
				}
			});
			container.addView(page);
			// The page view itself is the key object, which isViewFromObject compares by identity
			// and destroyItem removes.
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
