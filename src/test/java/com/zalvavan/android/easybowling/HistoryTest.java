/*
 * Checks the history list and the four stats screens against three games of one bowler saved by
 * the @Before step. Each test builds its screen, renders list rows straight from the adapter, and
 * checks counts, rates and patterns worked out from those games. It then uses deleteAll to empty
 * the bowler's data, confirms the screen clears, and checks that its buttons open the other
 * screens. The last test checks rank and game-number lookups on the same saved data.
 */
package com.zalvavan.android.easybowling;

import static com.zalvavan.android.easybowling.Fixtures.assertOpens;
import static com.zalvavan.android.easybowling.Fixtures.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavan.android.easybowling.stats.FirstData;
import com.zalvavan.android.easybowling.stats.Stats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * The history and stats screens on three games of one day, saved as the game saves them: 190 of
 * spares (9 and 1), a perfect 300, and 81 of open frames (7 and 2, then a 10th frame of 0 and 0).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * First ball of each 7-and-2 frame: Fixtures knocks the lowest-index pins first, so the first
	 * seven fall and the last three stand.
	 */
	private static final String SEVEN = "1111111000";

	private Context context;
	/**
	 * Formatted date of the third save, the date the rows and stats are checked against.
	 */
	private String day;

	@Before
	public void saveThreeGames() {
		context = RuntimeEnvironment.getApplication();
		// Saved in this order they get game numbers 1, 2 and 3, so the next number for the day is
		// 4.
		Fixtures.save(context, frames(9, 1, 9, 1, 9));
		// Twelve strikes: a perfect 300.
		Fixtures.save(context, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		// Nine 7-and-2 frames make 81, and the 0, 0 tenth adds nothing.
		day = Utl.getFormatDate(Fixtures.save(context, frames(7, 2, 0, 0)).gameDate);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a fresh row view with none to recycle, so rows can be checked without
	 * laying out the list.
	 */
	private static View row(ListActivity screen, int position) {
		ListView list = screen.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	/** Delete asks first; Yes deletes the bowler's games and stats and says so. */
	private static void deleteAll(Activity screen) {
		screen.findViewById(R.id.btnDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the question is the delete message before answering Yes.
		assertEquals(screen.getString(R.string.delete_msg), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work run before the toast and stats are read.
		ShadowLooper.idleMainLooper();
		assertEquals("Delete completed", ShadowToast.getTextOfLatestToast());
		// No Number key left in bowler 1's stats shows they were removed.
		assertFalse(Stats.loadBowlerDatas(screen, 1).containsKey("Number"));
	}

	@Test
	public void historyListsTheBestGamesAfterTheirRankAndDeletesOnYes() throws Exception {
		MainList list = Robolectric.buildActivity(MainList.class).setup().get();
		ListAdapter adapter = list.getListView().getAdapter();
		// Six rows, a rank separator and then the game for each of three games, so rank r sits at
		// 2r-2 and its game at 2r-1; rank 2 is rows 2 and 3.
		assertEquals(6, adapter.getCount());
		int[] best = {300, 190, 81};
		for (int rank = 1; rank <= 3; rank++) {
			View sep = row(list, rank * 2 - 2);
			assertEquals("Rank:" + rank, text(sep, R.id.txtRank));
			assertEquals(day, text(sep, R.id.txtDate));
			// Separators cannot be selected.
			assertFalse(adapter.isEnabled(rank * 2 - 2));
			View game = row(list, rank * 2 - 1);
			Score drawn = (Score) Fixtures.field(ScoreWidget.class, game.findViewById(R.id.score), "score");
			// Games come in score order, 300, 190, 81, not in save order.
			assertEquals(best[rank - 1], drawn.frames[9].score);
			// Score widget and pin view share one Score.
			assertSame(drawn, Fixtures.field(PinViewWidget.class, game.findViewById(R.id.pinview), "score"));
		}

		list.findViewById(R.id.btnDelete).performClick();
		// No leaves all six rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(6, list.getListView().getAdapter().getCount());
		deleteAll(list);
		assertEquals(0, list.getListView().getAdapter().getCount());

		assertOpens(list, R.id.btnBowler, StatsBowler.class);
		assertOpens(list, R.id.btnFirst, StatsFirst.class);
		assertOpens(list, R.id.btnSecond, StatsSecond.class);
		// After the navigation clicks the list is finishing.
		assertTrue(list.isFinishing());
	}

	@Test
	public void bowlerStatsShowAveragesHighsAndRates() {
		StatsBowler stats = Robolectric.buildActivity(StatsBowler.class).setup().get();
		View screen = stats.getWindow().getDecorView();
		assertEquals("3", text(screen, R.id.txtGame));
		// (190 + 300 + 81) / 3 = 190.33.
		assertEquals("190.33", text(screen, R.id.txtAvg));
		assertEquals("300", text(screen, R.id.txtHG));
		assertEquals(day, text(screen, R.id.txtHGDate));
		// The three games as one series: 571.
		assertEquals("571", text(screen, R.id.txtHS3));
		assertEquals(day, text(screen, R.id.txtHS3Date));
		// With only three games there is no four-game series.
		assertEquals("", text(screen, R.id.txtHS4));
		assertEquals("36.36%", text(screen, R.id.txtStr));	// 12 strikes of 33 first balls
		assertEquals("50.00%", text(screen, R.id.txtSpa));	// 10 spares of 20 second balls
		assertEquals("33.33%", text(screen, R.id.txtOF));	// 10 open of 30 frames
		assertEquals("27.27%", text(screen, R.id.txtSP));	// 9 splits (7-pin first balls)
		assertEquals("3.03%", text(screen, R.id.txtNH));	// 1 gutter first ball

		deleteAll(stats);
		// The fields are empty after the delete.
		assertEquals("", text(screen, R.id.txtGame));
		assertEquals("", text(screen, R.id.txtHG));
		assertOpens(stats, R.id.btnScore, MainList.class);
		assertOpens(stats, R.id.btnFirst, StatsFirst.class);
		assertOpens(stats, R.id.btnSecond, StatsSecond.class);
	}

	@Test
	public void firstBallStatsCountEachPatternAndOpenItsSpares() throws Exception {
		StatsFirst stats = Robolectric.buildActivity(StatsFirst.class).setup().get();
		ListView list = stats.getListView();
		// Four first-ball patterns: 9 pins (nine spare frames plus the 10th), strikes, seven pins
		// and the gutter ball, 10 + 10 + 9 + 1 = 30 frames.
		assertEquals(4, list.getAdapter().getCount());
		int seven = -1, strike = -1;
		// Positions are looked up by knockdown string, so this test does not rely on row order.
		for (int i = 0; i < 4; i++) {
			String knockdown = ((FirstData) list.getAdapter().getItem(i)).frame.bowling[0].knockdown;
			if (knockdown.equals(SEVEN)) seven = i;
			if (knockdown.equals("1111111111")) strike = i;
		}
		View row = row(stats, seven);
		// The row's pin view draws the very frame held by that pattern's data.
		assertSame(((FirstData) list.getAdapter().getItem(seven)).frame, Fixtures.field(PinViewWidget.class, row.findViewById(R.id.pinview), "frame"));
		assertEquals("9", text(row, R.id.txtTotal));
		assertEquals("30.00", text(row, R.id.txtTotalRate));	// 9 of 30 frames
		assertEquals("33", text(row, R.id.txtR0));
		assertEquals("1", text(row, R.id.txtC0));
		assertEquals("0", text(row, R.id.txtR9));
		assertEquals("0", text(row, R.id.txtC9));
		// Strikes count once per frame: 10, although the perfect game has 12.
		assertEquals("10", text(row(stats, strike), R.id.txtTotal));

		// A strike leaves no spare, so its row opens nothing; the seven-pin row opens StatsSpare
		// with its knockdown string as pattern.
		list.performItemClick(row(stats, strike), strike, 0);
		assertNull(shadowOf(stats).getNextStartedActivity());
		list.performItemClick(row, seven, 0);
		Intent spare = shadowOf(stats).getNextStartedActivity();
		assertEquals(StatsSpare.class.getName(), spare.getComponent().getClassName());
		assertEquals(SEVEN, spare.getStringExtra("pattern"));

		deleteAll(stats);
		assertEquals(0, list.getAdapter().getCount());
		assertOpens(stats, R.id.btnScore, MainList.class);
		assertOpens(stats, R.id.btnBowler, StatsBowler.class);
		assertOpens(stats, R.id.btnSecond, StatsSecond.class);
	}

	@Test
	public void secondBallStatsListFirstAndSecondBallPatterns() {
		StatsSecond stats = Robolectric.buildActivity(StatsSecond.class).setup().get();
		// Strike frames have no second ball, so three combinations remain: 10 + 9 + 1 = 20 frames,
		// giving 50, 45 and 5 percent.
		assertEquals(3, stats.getListView().getAdapter().getCount());
		// most frequent first: 9 and 1, 7 and 2, 0 and 0
		String[] totals = {"10", "9", "1"}, rates = {"50.00", "45.00", "5.00"};
		for (int i = 0; i < 3; i++) {
			assertEquals(totals[i], text(row(stats, i), R.id.txtTotal));
			assertEquals(rates[i], text(row(stats, i), R.id.txtTotalRate));
		}
		assertEquals("50", text(row(stats, 1), R.id.txtR8));
		assertEquals("0", text(row(stats, 1), R.id.txtR9));

		deleteAll(stats);
		assertEquals(0, stats.getListView().getAdapter().getCount());
		assertOpens(stats, R.id.btnScore, MainList.class);
		assertOpens(stats, R.id.btnBowler, StatsBowler.class);
		assertOpens(stats, R.id.btnFirst, StatsFirst.class);
	}

	@Test
	public void spareStatsListTheSecondBallsAfterOnePattern() {
		Intent seven = new Intent(context, StatsSpare.class).putExtra("pattern", SEVEN);
		StatsSpare stats = Robolectric.buildActivity(StatsSpare.class, seven).setup().get();
		// All nine seven-pin frames were followed by the same 2-pin second ball, so one row at 100
		// percent.
		assertEquals(1, stats.getListView().getAdapter().getCount());
		View row = row(stats, 0);
		assertEquals("9", text(row, R.id.txtTotal));
		assertEquals("100.00", text(row, R.id.txtTotalRate));
		assertEquals("100", text(row, R.id.txtR8));

		deleteAll(stats);
		assertEquals(0, stats.getListView().getAdapter().getCount());
		assertOpens(stats, R.id.btnScore, MainList.class);
		assertOpens(stats, R.id.btnBowler, StatsBowler.class);
		assertOpens(stats, R.id.btnFirst, StatsFirst.class);
		assertOpens(stats, R.id.btnSecond, StatsSecond.class);

		// Without a pattern extra the list is empty.
		StatsSpare none = Robolectric.buildActivity(StatsSpare.class).setup().get();
		assertEquals(0, none.getListView().getAdapter().getCount());
	}

	@Test
	public void ranksShareTiesAndGameNumbersFollowTheDay() {
		// 300 tops the list; a new 190 ties the saved 190 at rank 2; 100 falls below it to 3,
		// above the 81.
		assertEquals(1, Data.getRank(context, 1, 300));
		assertEquals(2, Data.getRank(context, 1, 190));
		assertEquals(3, Data.getRank(context, 1, 100));
		// With 2 as the second argument there are no games to beat, so any score ranks first.
		assertEquals(1, Data.getRank(context, 2, 0));

		Date today = new GameData(-1).gameDate;
		// Three games saved today make the next number 4; the day before has none, and changing
		// the last argument to 2 starts again at 1.
		assertEquals(4, Data.getNextNumber(context, today, 1, 1));
		assertEquals(1, Data.getNextNumber(context, new Date(today.getTime() - 86400000L), 1, 1));
		assertEquals(1, Data.getNextNumber(context, today, 1, 2));
	}
}
