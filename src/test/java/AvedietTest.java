/*
 * Tests start the avediet MIDlet inside an in-process MicroEmulator, feed it simulated input, and
 * check its fields, painted text and saved record. Every test first calls start, which rewrites
 * the `diet` record store and relaunches the MIDlet. restart refreshes the shared static `a` that
 * all helpers read. key, game, soft and pick all go through ui, so each input and the work it
 * queues finish before the next assertion. paint captures only the strings drawn, one per line.
 */
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * avediet on MicroEmulator's headless host, driven as a user drives it: keys on the canvas, the
 * soft-key commands, entries picked in slist. Every step runs on the emulator's event thread.
 */
public class AvedietTest {
	/**
	 * Milliseconds in a day, 24×60×60×1000.
	 */
	static final long DAY=86400000L;
	/**
	 * Set by restart and replaced on each relaunch, so the helpers always act on the running
	 * instance.
	 */
	static avediet a;

	@BeforeClass public static void host() throws Exception {
		// Launches the emulator on the MIDlet class avediet with the in-memory record store
		// option. The daemon flag keeps this thread from holding the JVM open.
		Thread t=new Thread(() -> Headless.main(new String[]{"--rms","memory","--appclassloader","system","avediet"}));
		t.setDaemon(true);
		t.start();
		// The tests rely on Headless.main having returned with the MIDlet started.
		t.join();
	}

	/** A record of `diet` with the start date daysAgo days back and every value 0. */
	static String rec(int daysAgo){
		// daysAgo*DAY is promoted to long, so even 800 days cannot overflow.
		StringBuilder b=new StringBuilder().append(System.currentTimeMillis()-daysAgo*DAY).append(',');
		// 3*365+11 = 1106 zero fields, each followed by a comma. The split in saved drops the
		// trailing empty field.
		for(int i=0;i<3*365+11;i++)b.append("0,");
		return b.toString();
	}

	/** Starts avediet again, as the handset does, on the given record of `diet` (null: none). */
	static void start(String record) throws Exception {
		// This fails when no store exists yet, and the failure is ignored so a first start needs
		// no store.
		try{RecordStore.deleteRecordStore("diet");}catch(Exception e){}
		if(record!=null){
			// The single record added gets id 1, the one saved() reads.
			RecordStore r=RecordStore.openRecordStore("diet",true);
			r.addRecord(record.getBytes(),0,record.getBytes().length);
			r.closeRecordStore();
		}
		restart();
	}
	static void restart(){
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		a=(avediet)MIDletBridge.getCurrentMIDlet();
		// Lets startup work posted to the event queue finish.
		ui(() -> {});
	}

	/** Runs r on the event thread, then waits until what it queued has run too. */
	static void ui(Runnable r){
		// An array holder lets the event-thread lambda hand an exception back.
		final Throwable[] err={null};
		// Pass 0 runs r and three empty passes follow. Because callSerially runs in order, each
		// pass drains the work queued by the one before it.
		for(int i=0;i<4;i++){
			final Runnable step=i==0?r:() -> {};
			final boolean[] ran={false};
			synchronized(ran){
				MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(() -> {
					// A throwing step still sets the flag, so the test thread never waits on it
					// forever.
					try{step.run();}catch(Throwable e){err[0]=e;}
					synchronized(ran){ran[0]=true;ran.notify();}
				});
				// Re-checks the flag every 10 s; interrupts are ignored.
				while(!ran[0])try{ran.wait(10000);}catch(InterruptedException e){}
			}
		}
		// Assertion failures inside r arrive here as AssertionError and fail the test.
		if(err[0]instanceof Error)throw (Error)err[0];
		if(err[0]!=null)throw (RuntimeException)err[0];
	}
	static void key(int code){ui(() -> a.canvas.keyPressed(code));}
	/**
	 * Sends whichever key code the canvas maps to the game action.
	 */
	static void game(int action){key(a.canvas.getKeyCode(action));}
	/**
	 * Any n other than 1 sends SOFT_KEY_2. The current screen is passed as the source.
	 */
	static void soft(int n){ui(() -> a.commandAction(n==1?a.SOFT_KEY_1:a.SOFT_KEY_2,a.display.getCurrent()));}
	/** Picks entries of the form's list, each as the user ticks it. */
	static void pick(int... idx){
		// Each index gets its own ui call, so the handler's reaction to one tick runs before the
		// next.
		for(int i:idx)ui(() -> {a.slist.setSelectedIndex(i,true);a.itemStateChanged(a.slist);});
	}
	static Displayable current(){return a.display.getCurrent();}
	static String title(){return current().getTitle();}
	/** The fields of record 1 of `diet`: the start time, 3×365 values, 5 fonts, 6 settings. */
	static String[] saved() throws Exception {
		RecordStore r=RecordStore.openRecordStore("diet",false);
		String s=new String(r.getRecord(1));
		r.closeRecordStore();
		// Intake for day d is field 1+d and consumption is 1+365+d; the fonts start at 1+1095.
		return s.split(",");
	}
	static int month(long ms){
		Calendar c=Calendar.getInstance();
		c.setTime(new Date(ms));
		// Zero-based month in the default time zone.
		return c.get(Calendar.MONTH);
	}

	/** Paints the canvas and returns what it wrote, one string a line. */
	static String paint(){
		final StringBuilder b=new StringBuilder();
		ui(() -> a.canvas.paint(new Graphics(){
			// Only text is kept; the other overridden calls draw nothing.
			public void drawString(String s,int x,int y,int anchor){b.append(s).append('\n');}
			public void setColor(int c){}
			public void setFont(Font f){}
			public void fillRect(int x,int y,int w,int h){}
			public void drawLine(int x1,int y1,int x2,int y2){}
			public void drawRect(int x,int y,int w,int h){}
		}));
		return b.toString();
	}

	@Test public void start_showsTheDailyListOnToday() throws Exception {
		start(null);
		// With no record the start is today, shown as day 1 of 365.
		assertTrue(paint().contains("日別ﾀﾞｲｴｯﾄ記録（1/365)"));
		start(rec(10));
		// With a start ten days back, today is index 10, shown as 11, and the range grows to
		// 365+10 = 375.
		assertTrue(paint().contains("日別ﾀﾞｲｴｯﾄ記録（11/375)"));
		assertSame(a.canvas,current());
		assertEquals("摂取",a.SOFT_KEY_1.getLabel());
		assertEquals("消費",a.SOFT_KEY_2.getLabel());
		// Page times rows per page plus row gives the highlighted index, today's 10.
		assertEquals(10,a.s*a.lmax+a.line);
	}

	@Test public void intake_addsTheTickedItemsToTheHighlightedDay() throws Exception {
		start(rec(10));
		soft(1);
		pick(1);
		assertTrue(title().startsWith("主食"));
		pick(0,2);
		soft(2);
		assertEquals(1150,a.num[0][10]);
		assertEquals("摂取(任意選択)1150kcal",title());
		// Field 1+10 is intake day 10, and it is persisted once the form closes.
		assertEquals("1150",saved()[1+10]);
		soft(1);
		assertSame(a.canvas,current());
	}

	@Test public void consumption_addsTheKcalAndSetsTheWeight() throws Exception {
		start(rec(10));
		soft(2);
		pick(1);pick(1);soft(2);	// 基礎代謝 加算
		pick(2);soft(2);	// 年齢 and 性別 as shown: 18歳, 女性
		pick(3);soft(2);
		pick(4);pick(7,4);soft(2);	// 体重 90kg
		pick(5);pick(0);soft(2);	// ｺﾞﾙﾌ
		pick(6);pick(5);soft(2);	// 1.0時間
		assertEquals("消費(全選択)2502kcal",title());
		soft(2);
		// The total goes to consumption day 10, and the 90 picked on entry 4 goes to day 10's
		// weight.
		assertEquals(2502,a.num[1][10]);
		assertEquals(90,a.num[2][10]);
		assertEquals("2502",saved()[1+365+10]);
		soft(1);
		soft(2);
		pick(1);pick(0);soft(2);	// 基礎代謝 無視
		assertEquals("消費(全選択)378kcal",title());
		pick(6);soft(1);	// 取消 back to the list, then a new menu's ｸﾞﾗﾌ records nothing
		soft(2);
		soft(2);
		// The cancelled run leaves the earlier 2502 untouched.
		assertEquals(10,a.dispsw);
		assertEquals(2502,a.num[1][10]);
	}

	@Test public void clear_theShownChoice() throws Exception {
		start(rec(10));
		ui(() -> a.num[2][3]=60);
		soft(1);pick(2);pick(0);soft(2);soft(1);	// ｲﾝｽﾀﾝﾄ おにぎり
		assertEquals(150,a.num[0][10]);
		// The clear choice opens on entry 0. Confirming it clears only today's intake, and day 3's
		// weight stays.
		key(Canvas.KEY_NUM0);
		assertEquals(0,a.slist.getSelectedIndex());
		soft(2);
		assertEquals(0,a.num[0][10]);
		assertEquals(60,a.num[2][3]);
		key(Canvas.KEY_NUM0);
		// Entry 1 empties every day and restarts the range today, so the cursor is 0 and the page
		// shows 1/365.
		pick(1);
		soft(2);
		assertEquals(0,a.num[2][3]);
		assertTrue(paint().contains("（1/365)"));
		assertEquals(0,a.Cursor());
		soft(1);pick(1);pick(0);soft(2);
		assertEquals(350,a.num[0][0]);
		// Whole days since the saved start truncate to 0.
		assertEquals(0,(System.currentTimeMillis()-Long.parseLong(saved()[0]))/DAY);
	}

	@Test public void browse_movesTheCursorThroughThePages() throws Exception {
		start(rec(40));
		ui(() -> {a.num[0][0]=100;a.num[0][40]=300;});
		paint();
		key(Canvas.KEY_NUM1);
		assertEquals(0,a.slmax);
		// There are 405 rows (365+40). UP from 0 wraps to 404, then two DOWNs give 0 and then 1.
		game(Canvas.UP);	// wraps to the last row of the last page
		assertEquals(404,a.slmax);
		game(Canvas.DOWN);
		game(Canvas.DOWN);
		assertEquals(1,a.slmax);
		game(Canvas.RIGHT);
		assertEquals(a.lmax,a.slmax);
		key(Canvas.KEY_NUM2);
		assertEquals(40,a.slmax);
		// The average row shows 200, which is (100+300)/2, so days without a value are not
		// counted.
		assertTrue(paint().matches("(?s).*均 *\n   200\n.*"));
		for(int k:new int[]{Canvas.KEY_NUM3,Canvas.KEY_NUM4}){	// from the monthly and a sorted list
			key(k);
			paint();
			key(Canvas.KEY_NUM2);
			// Key 2 returns to the daily list with the cursor on today.
			assertTrue(paint().contains("日別ﾀﾞｲｴｯﾄ記録（41/405)"));
			assertEquals(40,a.Cursor());
		}
	}

	@Test public void graph_showsTheCursorDayAndPages() throws Exception {
		start(rec(10));
		ui(() -> {a.num[0][10]=1150;a.num[1][10]=2502;a.num[2][10]=90;});
		game(Canvas.FIRE);
		String s=paint();
		assertTrue(s.contains("ｸﾞﾗﾌ（11/375)"));
		// Intake, weight and consumption of the cursor day are drawn in that order.
		assertTrue(s.contains("1150kc\n90kg\n2502kc"));
		game(Canvas.RIGHT);
		assertEquals(11,a.slmax);
		key(Canvas.KEY_NUM1);
		assertEquals(0,a.slmax);
		game(Canvas.DOWN);
		// DOWN jumps one graph page, which is vDays days.
		assertEquals(a.vDays,a.slmax);
		key(Canvas.KEY_NUM2);
		assertEquals(10,a.slmax);
		game(Canvas.FIRE);
		assertEquals(21,a.dispsw);
		start(rec(720));	// a 730-day range, today near its end
		game(Canvas.FIRE);
		assertTrue(paint().contains("（721/730)"));
		// This is enough DOWNs to pass the end. The first shown day stops at 730-vDays, displayed
		// 1-based as 731-vDays.
		for(int i=0;i<730/a.vDays+1;i++)game(Canvas.DOWN);
		assertEquals(730-a.vDays,a.screenPosition);
		assertTrue(paint().contains("（"+(731-a.vDays)+"/730)"));
		key(Canvas.KEY_NUM2);
		assertTrue(paint().contains("（721/730)"));
		for(int i=0;i<a.vDays;i++)game(Canvas.RIGHT);
		// RIGHT from 720 stops at the last index, 729.
		assertEquals(729,a.slmax);
	}

	@Test public void monthly_averagesTheDaysWithAValue() throws Exception {
		start(rec(40));
		int i=1;
		while(month(a.cale[i])==month(a.cale[0]))i++;	// the first day of the second month
		final int d=i;
		// keisan recomputes the monthly figures after the direct writes.
		ui(() -> {a.num[0][d]=1000;a.num[0][d+2]=1001;a.keisan();});
		key(Canvas.KEY_NUM3);
		String s=paint();
		assertTrue(s.contains("月別ﾀﾞｲｴｯﾄ記録（1/"+a.limit[1]+")"));
		// (1000+1001)/2 truncates to 1000; the month's zero days are left out of the average.
		assertEquals(1000,a.mum[0][1]);
		assertTrue(s.contains("\n  1000\n"));
		key(Canvas.KEY_NUM3);
		assertTrue(paint().contains("日別ﾀﾞｲｴｯﾄ記録（41/405)"));
	}

	@Test public void sort_onlyTheDaysWithAValue() throws Exception {
		start(rec(10));
		// Days 2, 5 and 7 hold a value and every other day is zero and left out, hence 3 rows.
		ui(() -> {a.num[0][2]=300;a.num[2][2]=60;a.num[0][5]=900;a.num[1][7]=100;});
		key(Canvas.KEY_NUM4);
		String s=paint();
		assertTrue(s.contains("日別摂取最高順（1/3)"));
		assertTrue(s.indexOf("   900")<s.indexOf("   300"));
		key(Canvas.KEY_NUM4);
		s=paint();
		assertTrue(s.contains("日別摂取最小順（1/3)"));
		// In lowest order the row holding 100 comes before the one holding 900.
		assertTrue(s.indexOf("   100")<s.indexOf("   900"));
		key(Canvas.KEY_NUM6);
		// Key 6 switches the sort to weight.
		assertTrue(paint().contains("日別体重最小順（1/3)"));
	}

	@Test public void fonts_threeInTurnAndSaved() throws Exception {
		start(null);
		key(Canvas.KEY_NUM7);
		game(Canvas.FIRE);
		key(Canvas.KEY_NUM7);
		key(Canvas.KEY_NUM7);
		game(Canvas.LEFT);
		key(Canvas.KEY_NUM8);
		assertEquals(102,a.dispsw);
		for(int i=0;i<3;i++)key(Canvas.KEY_NUM8);
		String[] f=saved();
		// Fields 1096 to 1098 follow the 1095 daily values.
		assertEquals("2,1,1",f[1+1095]+","+f[2+1095]+","+f[3+1095]);
	}

	@Test public void help_movesRunsAndCloses() throws Exception {
		start(rec(10));
		key(Canvas.KEY_NUM1);
		game(Canvas.LEFT);
		assertTrue(paint().contains("【２】今日"));
		for(int i=0;i<4;i++)game(Canvas.DOWN);
		game(Canvas.FIRE);	// 【２】今日
		assertEquals(21,a.dispsw);
		assertEquals(10,a.slmax);
		game(Canvas.LEFT);
		game(Canvas.LEFT);	// the panel does not fit: LEFT shows other rows, then closes it
		assertEquals(212,a.dispsw);
		assertEquals(a.hmax-1,a.hix);
		// The loop is bounded by hmax, so a panel that never closes fails the next assert instead
		// of hanging.
		for(int i=0;i<a.hmax&&a.dispsw==212;i++)game(Canvas.LEFT);
		assertEquals(21,a.dispsw);
		game(Canvas.LEFT);
		for(int i=0;i<5;i++)game(Canvas.UP);
		game(Canvas.FIRE);	// wrapped to 【９】終了
		// Once the MIDlet has ended, the emulator no longer reports `a` as current.
		assertNotSame(a,MIDletBridge.getCurrentMIDlet());
	}

	@Test public void end_key9() throws Exception {
		start(null);
		key(Canvas.KEY_NUM9);
		assertNotSame(a,MIDletBridge.getCurrentMIDlet());
	}

	@Test public void keep_theDataAcrossRestarts() throws Exception {
		start(rec(10));
		long t=a.calendar.getTime().getTime();
		soft(1);pick(1);pick(0);soft(2);soft(1);
		soft(2);pick(3);pick(1);soft(2);soft(1);	// 男性
		key(Canvas.KEY_NUM7);
		// Relaunches without rewriting the store, so every checked value must come from the saved
		// record.
		restart();
		assertEquals(t,a.calendar.getTime().getTime());
		assertEquals(350,a.num[0][10]);
		assertEquals(1,a.fo[1]);
		assertEquals(1,a.par[2]);
	}

	@Test public void readOnly_afterTwoYears() throws Exception {
		start(rec(800));
		// 800 days exceeds the 730-day range, so an alert is shown first.
		assertEquals("警告！",title());
		ui(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND,current()));
		assertSame(a.canvas,current());
		// The cursor is clamped to the last day.
		assertTrue(paint().contains("（730/730)"));
		soft(1);
		key(Canvas.KEY_NUM0);
		// Neither the intake key nor key 0 opens a form in this state.
		assertSame(a.canvas,current());
	}

	@Test public void pastDay365_shiftsTheStartDate() throws Exception {
		start(rec(370));
		long t=a.calendar.getTime().getTime();
		soft(1);pick(1);
		assertEquals("■記録領域365日超過！",a.form.get(2).getLabel());
		assertTrue(a.form.get(3).getLabel().startsWith("■先頭6"));
		pick(0);soft(2);
		// Day 370 is past 365, so the start moves 370-364 = 6 days later and the entry lands at
		// index 364.
		assertEquals(350,a.num[0][364]);
		assertEquals(364,a.diff);
		String[] f=saved();
		assertEquals(t+6*DAY,Long.parseLong(f[0]));
		assertEquals("350",f[1+364]);
	}

	@Test public void cLimit_foldsTheMonthsAcrossYearEnds() throws Exception {
		start(null);
		ui(() -> {
			a.calendar.set(2025,Calendar.NOVEMBER,15);
			a.diff=400;
			// diff 400 is past 365, which gives a 730-day range over 25 months. Index 0 is the
			// calendar's month, index 2 is the January two months on, and index 24 is the same
			// month two years later.
			a.cLimit();
		});
		assertEquals(730,a.limit[0]);
		assertEquals(25,a.limit[1]);
		assertEquals(2026*100+1,a.ym[0][2]*100+a.ym[1][2]);
		assertEquals(2027*100+1,a.ym[0][14]*100+a.ym[1][14]);
		assertEquals(2027*100+11,a.ym[0][24]*100+a.ym[1][24]);
	}

	@Test public void pagebyFont_theRowsOfTheLastPage() throws Exception {
		start(null);
		ui(() -> {
			// With 10 rows a page, 20 rows make two full pages, so the page holding row 15 gives
			// 10. Then 25 rows make 3 pages, and the last one gives 5.
			a.lmax=10;
			a.slmax=15;
			a.PagebyFont(20);
			assertEquals(10,a.v);
			a.slmax=20;
			a.PagebyFont(25);
			assertEquals(5,a.v);
			assertEquals(3,a.alls);
		});
	}

	@Test public void load_anOlderRecordWithoutFontsOrSettings() throws Exception {
		String r=rec(10);
		// Dropping 22 characters removes the 11 trailing "0," pairs and leaves the start time and
		// 1095 values. The missing fields load as 0.
		start(r.substring(0,r.length()-22));
		assertEquals(10,a.diff);
		assertEquals(0,a.fo[1]);
		assertEquals(0,a.par[3]);
	}
}
