/*
 * A compound search box built from R.layout.custom_search. Typing into the input hides the keyword
 * and history panels and shows a product result grid; clearing the input reverses that. Each text
 * change is passed to a SearchViewListener through onRefreshAutoSearch, and then the adapter given
 * to setMatchResultAdapter is told to redraw. Tapping a grid item reports that product's id
 * through onSearch. onTouch shows or hides the top search component by vertical drag direction,
 * but only once some other view registers this one as its touch listener, which this class never
 * does itself.
 */
package com.galroria.app.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.talvalio.mrmzapp.R;

import com.galroria.app.adapter.CategoryProductAdapter;
import com.galroria.app.application.TalvalioApplication;
import com.galroria.app.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class SearchView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	private Context mContext;
	private Button searchCancleBtn, btnBack;
	/**
	 * Finger position recorded on ACTION_DOWN and compared against in ACTION_MOVE to tell the drag
	 * direction.
	 */
	private float lastY, lastX;
	private EditText searchInputEt;
	private ImageView inputDeleteIv;
	private LinearLayout historyLayout, keyWordLayout, searchComponent;
	private NextLineLineatLayout keyWordLl;
	private ArrayAdapter<String> historyAdapter;
	private CategoryProductAdapter matchResultAdapter;
	private GridView resultGridView;
	/**
	 * May be null; every call through it is guarded, so with no listener, typing only toggles
	 * visibility.
	 */
	private SearchViewListener mListener;
	/**
	 * Holds the input text as it was just before each change; nothing else in this class reads it.
	 */
	private String tempStr;
	private List<String> keyWorldList = new ArrayList<String>();

	/**
	 * 设置自动补全和搜索的监听接口
	 * 
	 * @param listener
	 */
	public void setSearchViewListener(SearchViewListener listener) {
		mListener = listener;
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this as root attaches the layout's children to this LinearLayout, so
		// initView must run after it for findViewById to find them, and initEvent after initView
		// because it uses the found fields.
		LayoutInflater.from(context).inflate(R.layout.custom_search, this);
		// 初始化控件
		initView();
		// 设置TextView的单击
		initEvent();
	}

	/**
	 * 查找控件
	 */
	private void initView() {
		searchComponent = (LinearLayout) findViewById(R.id.search_component);
		searchInputEt = (EditText) findViewById(R.id.search_input);
		inputDeleteIv = (ImageView) findViewById(R.id.search_delete);
		historyLayout = (LinearLayout) findViewById(R.id.history_layout);
		keyWordLayout = (LinearLayout) findViewById(R.id.key_word_layout);
		resultGridView = (GridView) findViewById(R.id.search_products);
		resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's current adapter must hold Product items, otherwise this cast fails.
				Product product = (Product) resultGridView.getAdapter().getItem(
						position);
				if (mListener != null) {
					mListener.onSearch(product.getProductId());
				}
			}
		});
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// 增加文本改变的事件监听
		searchInputEt.addTextChangedListener(new EditChangedListener());
		// 设置单击事件,单击控件strSearchInput
		searchInputEt.setOnClickListener(this);
		inputDeleteIv.setOnClickListener(this);
	}

	// 当点击开始搜索或者点击输入框的时候显示输入法
	private void notifyStartSearching() {
		// 显示或者隐藏输入法键盘
		((InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 自动补全文本框改变事件
	 */

	private class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Captures the text before the edit is applied.
			tempStr = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 若果输入框不为空,添加自动完成提示
			if (!"".equals(s.toString())) {
				inputDeleteIv.setVisibility(VISIBLE);
				resultGridView.setVisibility(VISIBLE);
				keyWordLayout.setVisibility(GONE);
				historyLayout.setVisibility(GONE);
				if (mListener != null) {
					// 更新autoCompleteData的数据
					mListener.onRefreshAutoSearch(s + "");
					// The listener is expected to update the adapter's data in
					// onRefreshAutoSearch, so setMatchResultAdapter must have been called before
					// the user types while a listener is set.
					matchResultAdapter.notifyDataSetChanged();
				}
			} else {

				// Empty text, for example after the delete icon clears it, brings back the keyword
				// and history panels and hides the grid.
				inputDeleteIv.setVisibility(GONE);
				keyWordLayout.setVisibility(VISIBLE);
				historyLayout.setVisibility(VISIBLE);
				resultGridView.setVisibility(GONE);

			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * 接口监听
	 * 
	 */
	public interface SearchViewListener {

		public void onRefreshAutoSearch(String result);

		public void onSearch(String searchWord);

	}

	/**
	 * Keeps the adapter for the text watcher's refreshes and shows its items in the grid at once.
	 */
	public void setMatchResultAdapter(CategoryProductAdapter adapter) {
		this.matchResultAdapter = adapter;
		resultGridView.setAdapter(matchResultAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the input shows the result grid even when the text is empty.
		case R.id.search_input:
			resultGridView.setVisibility(VISIBLE);
			keyWordLayout.setVisibility(GONE);
			historyLayout.setVisibility(GONE);

			resultGridView.setAdapter(matchResultAdapter);
			break;
		case R.id.search_delete:
			// setText("") fires the text watcher's empty branch, which already hides this icon and
			// restores the panels.
			searchInputEt.setText("");
			inputDeleteIv.setVisibility(GONE);

			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			lastX = x;
			Toast.makeText(TalvalioApplication.getContext(), "123456789",
					Toast.LENGTH_SHORT).show();
			// falls through to the move handling

		case MotionEvent.ACTION_MOVE:
			Toast.makeText(TalvalioApplication.getContext(), "asdfghjk",
					Toast.LENGTH_SHORT).show();
			float yDistance = Math.abs(y - lastY);
			float xDistance = Math.abs(x - lastX);

			// View y grows downward, so y above lastY means the finger moved down. Example: lastY
			// 100 and y 130 shows the component, y 80 hides it. On ACTION_DOWN y equals lastY, so
			// the else branch hides it.
			if (y > lastY ? true : false) {
				// 下滑

				searchComponent.setVisibility(View.VISIBLE);
			} else {
				// 上滑
				searchComponent.setVisibility(View.GONE);
			}

			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so normal touch handling continues.
		return false;
	}
}
