/*
 * Drives the search screen under Robolectric against the shop server and checks what it shows and
 * what it starts. Each test builds a fresh SearchActivity through search(), acts on its input,
 * chips or result grid, and then waits through results() or remembered(), because answers arrive
 * asynchronously and the grid becomes visible only once they are bound. History outlives one
 * screen, so a second or third screen is opened to prove that a term was stored or that a clear
 * was kept. Tests that add to the cart or keep history first log in, each with its own phone
 * number.
 */
package com.galroria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;

import com.galroria.app.AppLaunch;
import com.galroria.app.AppTest;
import com.galroria.app.activity.product.ProductDetailActivity;
import com.galroria.app.entity.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cc.talvalio.mrmzapp.R;

import shop.ShopHooks;

public class SearchTest extends AppTest {

	/** The search screen, started without extras as its starters start it. */
	static SearchActivity search() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist before any helper reads them.
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	static List<String> results(SearchActivity search, int count) {
		AbsListView grid = search.findViewById(R.id.search_products);
		// Waits until the adapter holds exactly count items and the grid is visible, so neither an
		// earlier answer nor a hidden grid can satisfy it; ids are then read in adapter order,
		// which lets callers assert an order such as p1 before p12.
		await(() -> grid.getAdapter().getCount() == count && grid.getVisibility() == View.VISIBLE);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			ids.add(((Product) grid.getAdapter().getItem(i)).getProductId());
		}
		return ids;
	}

	static List<String> chips(SearchActivity search, int id) {
		return AppLaunch.texts(search.findViewById(id));
	}

	/** Clears the input until the searched term shows among the history chips (it is kept once addSearchHistory answers). */
	static void remembered(SearchActivity search, String term) {
		await(() -> {
			// Each poll presses delete again and then re-reads the history chips; the typing test
			// shows that delete empties the input, hides itself and hides the grid.
			search.findViewById(R.id.search_delete).performClick();
			return chips(search, R.id.history).contains(term);
		});
	}

	@Test
	public void hotKeywordsGiveTheHintAndEachChipOpensByItsRouterType() {
		SearchActivity search = search();
		EditText input = search.findViewById(R.id.search_input);
		// Five hot keywords load from the server, and the first one also becomes the input hint.
		await(() -> chips(search, R.id.key_word).size() == 5);
		assertEquals(Arrays.asList("香水", "口红", "补水面膜", "洗发水", "精华"), chips(search, R.id.key_word));
		assertEquals("香水", input.getHint().toString());
		ViewGroup keyWords = search.findViewById(R.id.key_word);
		// Chips route by their own type: chip 0 opens an H5 topic page, chip 1 opens a product
		// page, and chip 4 fills the input and searches in place.
		keyWords.getChildAt(0).performClick();
		Intent h5 = shadowOf(search).getNextStartedActivity();
		assertEquals(ThemeH5Activity.class.getName(), h5.getComponent().getClassName());
		assertEquals("https://shop.example/topic/fragrance", h5.getStringExtra("contentUrl"));
		assertEquals("香水", h5.getStringExtra("topicTitle"));
		keyWords.getChildAt(1).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("p4", detail.getStringExtra("productId"));
		keyWords.getChildAt(4).performClick();
		assertEquals("精华", input.getText().toString());
		assertEquals(Arrays.asList("p2"), results(search, 1));
		// Searching from a chip hides the keyword block, so the results take its place on screen.
		assertEquals(View.GONE, search.findViewById(R.id.key_word_layout).getVisibility());
	}

	@Test
	public void typingSuggestsSearchingListsAndRemembersAndAResultOpensOrGoesToTheCart() {
		logIn("13700000702");
		SearchActivity search = search();
		EditText input = search.findViewById(R.id.search_input);
		// Setting the text alone, with no search action, already lists the one match, p4.
		input.setText("口红");
		assertEquals(Arrays.asList("p4"), results(search, 1));
		input.setText("面膜");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("p1", "p12"), results(search, 2));
		AbsListView grid = search.findViewById(R.id.search_products);
		// performItemClick takes the view, its position and an id; position 1 is p12 in the order
		// asserted just above.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("p12", shadowOf(search).getNextStartedActivity().getStringExtra("productId"));

		CategoryTest.row(grid, 0, R.id.add_shopcart).performClick();
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		await(() -> !broadcasts.isEmpty() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals("CHANGE_SHOPCART_AMOUNT", broadcasts.get(0).getAction());
		assertEquals(1, broadcasts.get(0).getIntExtra("amount", 0));
		assertEquals("add", broadcasts.get(0).getStringExtra("type"));

		remembered(search, "面膜");
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.search_delete).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(0, grid.getCount());

		SearchActivity again = search();
		// Only the term submitted with the search action is kept; the term that was merely typed
		// does not appear in a new screen's history.
		await(() -> chips(again, R.id.history).equals(Arrays.asList("面膜")));
		search.findViewById(R.id.search_cancle).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void historyChipSearchesAgainAndClearingItNeedsTheConfirm() {
		logIn("13700000703");
		SearchActivity search = search();
		EditText input = search.findViewById(R.id.search_input);
		input.setText("精华");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		results(search, 1);
		remembered(search, "精华");
		SearchActivity again = search();
		await(() -> chips(again, R.id.history).equals(Arrays.asList("精华")));
		((ViewGroup) again.findViewById(R.id.history)).getChildAt(0).performClick();
		assertEquals("精华", ((EditText) again.findViewById(R.id.search_input)).getText().toString());
		assertEquals(Arrays.asList("p2"), results(again, 1));

		again.findViewById(R.id.search_delete).performClick();
		again.findViewById(R.id.history_clear).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the history and only the positive one clears it; the third
		// screen shows that the clear was stored.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("精华"), chips(again, R.id.history));
		again.findViewById(R.id.history_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> again.findViewById(R.id.history_layout).getVisibility() == View.GONE);
		SearchActivity third = search();
		await(() -> third.findViewById(R.id.history_layout).getVisibility() == View.GONE);
	}

	@Test
	public void aResultWithoutAPictureStillShows() {
		// previewPicUrl is nulled for p2 on the server before the screen opens, so the grid has to
		// bind a row with no picture.
		ShopHooks.setProductField("p2", "previewPicUrl", null);
		SearchActivity search = search();
		((EditText) search.findViewById(R.id.search_input)).setText("精华");
		assertEquals(Arrays.asList("p2"), results(search, 1));
		AbsListView grid = search.findViewById(R.id.search_products);
		await(() -> grid.getChildCount() == 1);
	}
}
