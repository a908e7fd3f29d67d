/*
 * Keeps a phone diet log: for each day from a start date it stores intake kcal, burnt kcal and
 * weight in kg, draws them as a bar-and-line graph or as daily or monthly tables on a Canvas, and
 * takes new entries through Forms. Key handlers in MainCanvas and commandAction change the
 * MIDlet's shared mode, cursor and sort fields and then repaint. paint calls dMain, which reads
 * those fields and rebuilds paging and scroll position. Each confirmed entry goes through shift,
 * which may drop old days, and then save, which writes everything as one comma-separated record
 * that load parses at start-up.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class avediet extends MIDlet implements CommandListener, ItemStateListener{
	Form form;
	ChoiceGroup slist;
    /**
     * Display mode: 10 is the daily graph, 21 the daily table and 61 the monthly table; mode*10+2
     * (102, 212, 612) means the help panel is open over that mode, so many handlers divide by 10
     * first to get the base mode back.
     */
    int dispsw=21;
    /**
     * Burnt-kcal flow state: 0 is the menu, 1 means a total has been calculated and awaits
     * confirmation, 2 means it was recorded; formDisp picks soft-key labels from it and
     * commandAction picks its branch.
     */
    int ok;
    /**
     * Table paging, set by PagebyFont: lmax rows per page, s the current page, r the rows on a
     * partial last page, line the highlighted row in the page, alls the page count and v the rows
     * on the current page.
     */
    int lmax;
    int s;
    int r;
    int line;
    int alls;
    int v;
    /**
     * Selected index: a day index from the start date in the graph and daily table, a row index in
     * sorted or monthly tables; Cursor() turns the date under it back into a day index when views
     * change.
     */
    int slmax;
    /**
     * The tens digit picks the column (1 intake, 2 burnt, 3 weight) and the ones digit the order
     * (1 lowest first, 2 highest first); 0 shows every row unsorted.
     */
    int skey;	//sort key
    /**
     * Category being edited, taken as the menu row minus the header row; in the clear form it
     * holds the chosen option instead.
     */
    int p;		//par select
    /**
     * SO is the form state read by both listeners: 10/11 intake or burnt menu, 20/21 their item
     * lists, 30 clear. screenPosition is the first day shown in the graph, cursorPosition the
     * cursor offset within it, and vDays is recomputed from the font on every graph paint.
     */
    int syo,cal,SO,vDays=40,screenPosition,cursorPosition;
    /**
     * Kcal per intake category; their sum titles the menu after recording, and dMain resets them
     * on every paint.
     */
    int[] sh=new int[6];
    /**
     * Factors for the burnt-kcal formula: row 0 from the activity and row 1 from the age, each
     * with a female and a male column chosen by par[2].
     */
    int[][] spgo=new int[2][2];
    /**
     * times is in tenths of an hour; taisya is the added basal kcal.
     */
    int weight,times,taisya;
    /**
     * hmax is the help entry count for the current mode and hix how many are shown, counted from
     * the end of the list; hy is the space left below the help panel, and a non-positive hy makes
     * LEFT step through entries instead of closing help.
     */
    int hy,hmax=10,hix=hmax;
    /**
     * Font size index, 0 to 2, per dispsw%10: 0 for the graph, 1 for tables, 2 for help; saved
     * with the data.
     */
    int[] fo=new int[5];
    /**
     * ov is how many days the selection lies past the 365 stored days; dif is the raw day count
     * since the start and diff the same capped at 729; foch asks dMain to rebuild the graph screen
     * from slmax; limit[0] is the viewable day count and limit[1] the month count.
     */
    int ov,dif,diff,foch=1,limit[]=new int[2];
    /**
     * Start instant of each viewable day in milliseconds, filled by cLimit.
     */
    long[] cale=new long[730];
    /**
     * One date inside each month, filled by keisan and used for monthly row labels.
     */
    long[] calm=new long[25];
    /**
     * Per day: row 0 intake kcal, row 1 burnt kcal, row 2 weight kg; only the first 365 days are
     * saved.
     */
    int[][] num=new int[3][731];
    int[][] mum=new int[3][26];
    /**
     * Year and month of each of up to 25 months counted from the start month.
     */
    int[][] ym=new int[2][25];
    /**
     * Burnt-kcal settings: basal toggle, age index, sex, weight kg, activity index and time in
     * tenths of an hour; saved with the data.
     */
    int[] par=new int[6];
    String CAL;
    String NAME[]=new String[6];
	/**
	 * Row 0 names the intake categories and row 1 the burnt-kcal settings; formDisp uses them as
	 * menu row and list titles.
	 */
	String sNAME[][]={
		{"主食  ","\uff72\uff9d\uff7d\uff80\uff9d\uff84","\uff83\uff9e\uff7b\uff9e\uff70\uff84","\uff84\uff9e\uff98\uff9d\uff78 ","お菓子","数値  "},
		{"基礎代謝","年齢","性別","体重","運動","時間"}};
	/**
	 * Choice labels per form (0 intake, 1 settings) and category; formDisp stops a list before the
	 * first blank label.
	 */
	String[][][] sMENU={
		//0 shoku
		{{"朝食 ","昼食 ","夕食 ","","","","","","","","","",""},
		{"おにぎり ","あんぱん ","即席メン ","\uff8a\uff9e\uff70\uff76\uff9e\uff70   ","","","","","","","","",""},
		{"\uff96\uff70\uff78\uff9e\uff99\uff84  ","プリン  ","ゼリー  ","\uff71\uff72\uff7d\uff78\uff98\uff70\uff91 ","ケーキ  ","","","","","","","",""},
		{"お茶  ","ｺｰﾋｰ  ","\uff7c\uff9e\uff6d\uff70\uff7d ","ｺｰﾗ   ","牛乳  ","\uff8b\uff9e\uff70\uff99  ","","","","","","",""},
		{"ガム   ","\uff81\uff6f\uff8c\uff9f\uff7d  ","\uff77\uff6c\uff9d\uff83\uff9e\uff70 ","\uff81\uff6e\uff7a\uff9a\uff70\uff84 ","\uff8b\uff9e\uff7d\uff79\uff6f\uff84 ","","","","","","","",""},
		{"食品 ","食品 ","食品 ","食品 ","食品 ","食品 ","食品 ","食品 ","食品 ","食品 ","食品 ","食品 ",""}},
		//1 param
		{{"無視","加算","","","","","","","","","","",""},
		{"18歳","19歳","20歳代","30歳代","40歳代","50歳代","60歳代","70歳代","80歳代","","","",""},
		{"女性","男性","","","","","","","","","","",""},
		{" +1kg"," +2kg"," +4kg"," +8kg","+10kg","+20kg","+40kg","+80kg","","","","",""},
		{"ｺﾞﾙﾌ","ｻｲｸﾘﾝｸﾞ","ｳｫｰｷﾝｸﾞ","\uff74\uff71\uff9b\uff8b\uff9e\uff78\uff7d","登山","ｽｷｰ","\uff7d\uff79\uff70\uff84","ﾃﾆｽ","ｼﾞｮｷﾞﾝｸﾞ","平泳","ﾗﾝﾆﾝｸﾞ","\uff78\uff9b\uff70\uff99",""},
		{"+0.0時間","+0.1時間","+0.2時間","+0.4時間","+0.8時間","+1.0時間","+2.0時間","+4.0時間","+8.0時間","","","","",}}};
	/**
	 * Values matching the sMENU labels: kcal for intake rows, kg steps, time steps in tenths of an
	 * hour, and in the last row the age class used for the basal rate.
	 */
	int[][] setb={
		{350,450,800,0,0,0,0,0,0,0,0,0},    //朝昼夕食
		{150,200,360,400,0,0,0,0,0,0,0,0},  //インスタント
		{100,120,150,200,250,0,0,0,0,0,0,0}, //デザート
		{  1,80,100,120,130,150,0,0,0,0,0,0},//ドリンク
		{ 10, 12, 20, 50, 60,0,0,0,0,0,0,0},//お菓子
		{  1,  2,  4,  8,10,20,40,80,100,200,400,800},//数値,体重
		{  0,  1,  2,  4,  8, 10,20,40,  80,   0,  0,  0},//時間(0.1時間単位)
		{  0,  0,  0,  1,  1,  2,  2,  2,   2,   0,  0,  0}};//年齢区分
    /**
     * calendar is the start date, day 0 of num; curCalendar is the date under the graph cursor or
     * the selected table row.
     */
    Calendar calendar=Calendar.getInstance();
    Calendar curCalendar=Calendar.getInstance();
    Command SOFT_KEY_1, SOFT_KEY_2;
    Display display;
    MainCanvas canvas;
    Alert alert;
    long time;
    /**
     * Lifecycle callbacks do nothing: data loading and the first screen happen in the constructor,
     * and End() calls destroyApp itself.
     */
    protected void startApp() {
    }
    protected void pauseApp() {
    }
    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Holds only the help cursor and font layout; all data and mode state live in the MIDlet, and
     * each key handler changes that state and repaints.
     */
    static public class MainCanvas extends Canvas{
    	Font f;
    	int yf,xf,start_x,start_y,dx,dy,nx,ny,cur;
		private final avediet app;
    	public MainCanvas(avediet app){
    		this.app=app;
    		f=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    		yf=f.getHeight();
    		xf=yf/2;
    		start_x=xf*2+1;
    		start_y=yf/2;
    		dx=getWidth();
    		dy=getHeight();
    		nx=(dx-start_x-xf*2)/6;
    		ny=(dy-start_y-yf*2)/10;
    		//(横=6,縦=10)
    		cur=1;
    	}
        /**
         * Plain modes are drawn directly and set hmax to the help entry count, 11 for the graph
         * and 15 for tables. With help open, dispsw is divided by 10 so dMain draws the base mode,
         * then mode*10+2 is restored before the panel is drawn over it.
         */
        public void paint(Graphics g){
        	Font[] font={Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL),
        				 Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM),
        				 Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_LARGE)};
        	if(app.dispsw<100){
        		if(app.dispsw==10){
	        		app.dMain(g,font,app.cale,app.num,dx,dy);
	        		app.hmax=11;
	        	}
        		if(app.dispsw==21){
		        	app.dMain(g,font,app.cale,app.num,dx,dy);
		        	app.hmax=15;
		        }
				if(app.dispsw==61){
					app.dMain(g,font,app.calm,app.mum,dx,dy);
					app.hmax=15;
				}
				app.hix=app.hmax;
        	}
        	if(app.dispsw>100){
        		app.dispsw=app.dispsw/10;
        		if(app.dispsw==10)app.dMain(g,font,app.cale,app.num,dx,dy);
        		if(app.dispsw==21)app.dMain(g,font,app.cale,app.num,dx,dy);
				if(app.dispsw==61)app.dMain(g,font,app.calm,app.mum,dx,dy);
				app.dispsw=app.dispsw*10+2;
				Font f=font[app.fo[2]];
				g.setFont(f);
				int yf=f.getHeight()+1;
				int yADJ=0;
				String[][] s={
					{"【←】ﾍﾙﾌﾟ閉","【→】＋日","【↑】△頁","【↓】＋頁","【１】先頭日","【２】今日","【●】記録表示","\u3010\uff17\u3011\uff78\uff9e\uff97\uff8c\uff8c\uff6b\uff9d\uff84","\u3010\uff18\u3011\uff8d\uff99\uff8c\uff9f\uff8c\uff6b\uff9d\uff84","【０】ｸﾘｱ","【９】終了"},
					{"【←】ﾍﾙﾌﾟ閉","【→】＋頁","【↑】△行","【↓】＋行","【１】先頭行","【２】今日","【●】ｸﾞﾗﾌ表示","【３】日月切替","\u3010\uff14\u3011\u6442\u53d6\uff7f\uff70\uff84","\u3010\uff15\u3011\u6d88\u8cbb\uff7f\uff70\uff84",
					 "\u3010\uff16\u3011\u4f53\u91cd\uff7f\uff70\uff84","\u3010\uff17\u3011\u8a18\u9332\uff8c\uff6b\uff9d\uff84","\u3010\uff18\u3011\uff8d\uff99\uff8c\uff9f\uff8c\uff6b\uff9d\uff84","【０】ｸﾘｱ","【９】終了"}};
				int w=f.stringWidth("\u3010\uff18\u3011\uff8d\uff99\uff8c\uff9f\uff8c\uff6b\uff9d\uff84");
				int h=yf*app.hix+4;
				int xADJ=dx-w-2;
				app.hy=dy-h-2;
				g.setColor(0xffff);
				app.pPanel(g,xADJ,1,w,yf*app.hix+4);
				// Keeps the highlighted help row on screen: for example 8 visible rows and cur 10
				// give target 2, so the highlight is drawn at row 8.
				int dy2=(dy-yf-4)/(yf); //表示できる行数
				int target=0;
				if(cur+1>dy2)target=cur-dy2;
				h=yf*app.hmax+4;
				int yLIM=dy-h-2;
				if(app.hmax>dy2)yLIM=yf+2;
				g.setColor(0xffff00);
				g.fillRect(xADJ+1,2+yf*(cur-target),w-2,yf);
				for(int i=0;i<app.hix;i++){
					// s[mode/10%10] picks the list: 102 gives 0 (graph help), while 212 and 612
					// give 1 (table help); starting at hmax-hix skips top entries after LEFT
					// presses.
					String str=s[app.dispsw/10%10][app.hmax-app.hix+i];
					if(yLIM<0&&i==0)str="【←】ﾍﾙﾌﾟ▲";
					g.setColor(0x000000);
					// Up and down rows are grey, and in a read-only daily table so are entries 5
					// to 10, whose actions test dif<730 and do nothing.
					if(i==2||i==3||(app.dif>729&&app.dispsw==212&&i>4&&i<11))
						g.setColor(0x808080);
					g.drawString(str,xADJ,3+yf*i-yADJ,Graphics.TOP|Graphics.LEFT);
				}
        	}

        }
        /**
         * FIRE outside help toggles graph and table. From the graph, curCalendar holds the cursor
         * date, so the unsorted table opens on that day; from a table it holds the selected row's
         * date, so even a sorted row maps to its day, and foch rebuilds the graph around it. The
         * monthly table returns to today.
         */
        void DDchange(){
        	if(app.dif<730){
	        	if(app.dispsw>100)app.dispsw=app.dispsw/10;
	        	if(app.dispsw==10){
	        		app.dispsw=21;
	        		cur=4;
	        		app.skey=0;
	        		app.slmax=app.Cursor();
	        		repaint();
	        		return;
	        	}
				if(app.dispsw==21){
					app.dispsw=10;
					cur=4;
					app.slmax=app.Cursor();
					app.foch=1;
					repaint();
					return;
				}
				if(app.dispsw==61){
					app.dispsw=10;
					cur=4;
					app.slmax=app.diff;
					app.foch=1;
					repaint();
					return;
				}
			}
        }
        /**
         * In the graph the cursor moves one day, scrolling once it reaches the right edge, and
         * stops at the last viewable day. In tables it jumps to the first row of the next page,
         * wrapping from the last page to the first.
         */
        void Right(){
        	if(app.dispsw>100)app.dispsw=app.dispsw/10;
	        if(app.dispsw==10){
        		if(app.slmax<app.limit[app.dispsw/61]-1){
	        		if(app.cursorPosition<app.vDays-1)
	        			app.cursorPosition++;
	        		else if(app.screenPosition<app.limit[app.dispsw/61]-app.vDays)
	        			app.scroll(1);
	            	else if(app.cursorPosition<app.vDays-1)
	            		app.cursorPosition++;
	        		app.slmax=app.screenPosition+app.cursorPosition;
        		}
            }
	        if(app.dispsw>20){
		        app.s++;
		        if(app.s>app.alls-1)app.s=0;
		        app.line=0;
		        app.slmax=app.s*app.lmax+app.line;
		    }
	        repaint();
        }
        void Clear(){
        	if(app.dif<730)app.formDisp(0,3);
        }
        /**
         * Resets both graph positions; in tables slmax 0 makes PagebyFont select the first row.
         */
        void Top(){
        	if(app.dispsw>100)app.dispsw=app.dispsw/10;
        	app.screenPosition=0;
        	app.cursorPosition=0;
    		app.slmax=app.screenPosition+app.cursorPosition;
    		repaint();
        }
        void Today(){
        	if(app.dif<730){
				if(app.dispsw>100)app.dispsw=app.dispsw/10;
				// Tables return to the unsorted daily table, where row index equals day index, so
				// slmax=diff lands on today.
				if(app.dispsw>20){app.dispsw=21;app.skey=0;}
				// Today's page starts at the multiple of vDays that contains diff, but no later than
				// the last screen. For example, diff 45 with vDays 20 gives screen 40 and cursor 5.
				app.screenPosition=Math.min(app.diff/app.vDays*app.vDays,app.limit[0]-app.vDays);
				app.cursorPosition=app.diff-app.screenPosition;
				app.slmax=app.screenPosition+app.cursorPosition;
				repaint();
			}
        }
		/**
		 * Swaps daily and monthly tables; only the table modes 21 and 61 react.
		 */
		void MDchange(){
			if(app.dif<730){
				if(app.dispsw%10==2)app.dispsw=app.dispsw/10;
				if(app.dispsw==21){
					app.dispsw=61;
					app.skey=0;
					app.slmax=0;
					repaint();
					return;
				}
				if(app.dispsw==61){
					app.dispsw=21;
					app.skey=0;
					app.slmax=app.diff;
					repaint();
					return;
				}
			}
        }
        /**
         * Works only in tables. The first press sorts highest intake first; pressing again while
         * that order is shown switches to lowest first, and back. The selection returns to the
         * first row.
         */
        void Psort(){
        	if(app.dif<730){
				if(app.dispsw%10==2)app.dispsw=app.dispsw/10;
        		if(app.dispsw%10==1){
		        	if(app.skey!=12){
		        		app.skey=12;
		        		app.slmax=0;
		        		repaint();
		        		return;
		        	}
					if(app.skey!=11){
						app.skey=11;
						app.slmax=0;
						repaint();
						return;
					}
				}
			}
        }
		/**
		 * Same as Psort for burnt kcal, but the first press sorts lowest first.
		 */
		void Msort(){
			if(app.dif<730){
				if(app.dispsw%10==2)app.dispsw=app.dispsw/10;
				if(app.dispsw%10==1){
					if(app.skey!=21){
						app.skey=21;
						app.slmax=0;
						repaint();
						return;
					}
					if(app.skey!=22){
						app.skey=22;
						app.slmax=0;
						repaint();
						return;
					}
				}
			}
        }
        /**
         * Same as Psort for weight, starting lowest first.
         */
        void Wsort(){
			if(app.dif<730){
				if(app.dispsw%10==2)app.dispsw=app.dispsw/10;
				if(app.dispsw%10==1){
					if(app.skey!=31){
						app.skey=31;
						app.slmax=0;
						repaint();
						return;
					}
					if(app.skey!=32){
						app.skey=32;
						app.slmax=0;
						repaint();
						return;
					}
				}
			}
        }
        /**
         * Changes the font of the view under any open help, since dispsw%10 is then 0 or 1.
         */
        void Dfont(){
        	if(app.dispsw>100)app.dispsw=app.dispsw/10;
        	app.FontKey();
        	repaint();
        }
		/**
		 * Only with help open, where dispsw%10 is 2, so it cycles the help font.
		 */
		void Hfont(){
        	if(app.dispsw>100){
        		app.FontKey();
        		repaint();
        	}
        }
        void End(){
        	app.destroyApp(false);
        	app.notifyDestroyed();
        }
        /**
         * Digits 2, 4, 5, 6 and 8 return at once so they are not handled again by the game-action
         * switch, where MIDP devices commonly map them to directions and fire.
         */
        protected void keyPressed(int keyCode){
        	int gameAction = getGameAction(keyCode);
        	switch (keyCode){
				case Canvas.KEY_NUM0:Clear();break;
				case Canvas.KEY_NUM1:Top();break;
				case Canvas.KEY_NUM2:Today();return;
        		case Canvas.KEY_NUM3:MDchange();break;
            	case Canvas.KEY_NUM4:Psort();return;
            	case Canvas.KEY_NUM5:Msort();return;
            	case Canvas.KEY_NUM6:Wsort();return;
				case Canvas.KEY_NUM7:Dfont();break;
				case Canvas.KEY_NUM8:Hfont();return;
				case Canvas.KEY_NUM9:End();break;
			}
			switch (gameAction){
            // In help, UP moves the highlight, wrapping from 1 to hmax-1 and never reaching row 0.
            // In the graph it goes back one screen; in tables it moves up a row, wrapping to the
            // last row of the previous page and from the first page to the last.
            case Canvas.UP:
            	if(app.dispsw>100){
		            cur--;
		            if(cur<1)cur=app.hmax-1;
		            repaint();
		        	break;
		        }
		        if(app.dispsw==10){
		        	app.screenPosition-=app.vDays;
		    		if(app.screenPosition<0)app.screenPosition=0;
		    		app.cursorPosition=0;
		    		app.slmax=app.screenPosition+app.cursorPosition;
	       		}
		        if(app.dispsw>20){
			        app.line--;
			        if(app.line<0){
				        app.s--;
				        if(app.s<0)app.s=app.alls-1;
				        if(app.s<app.alls-1)app.v=app.lmax;
				        if(app.s==app.alls-1){
					        if(app.r==0)
					        	app.v=app.lmax;
					        else app.v=app.r;
					    }
					    app.line=app.v-1;
					}
					app.slmax=app.s*app.lmax+app.line;
				}
				repaint();
				break;
			// Mirrors UP: the next graph screen, capped at the last full screen, or the next table
			// row with wrap to the next page.
			case Canvas.DOWN:
				if(app.dispsw>100){
					cur++;
		            if(cur>app.hmax-1)cur=1;
		            repaint();
		        	break;
		        }
	        	if(app.dispsw==10){
	        		app.screenPosition+=app.vDays;
	        		if(app.screenPosition>app.limit[app.dispsw/61]-app.vDays)
	        			app.screenPosition=app.limit[app.dispsw/61]-app.vDays;
	        		app.cursorPosition=0;
	        		app.slmax=app.screenPosition+app.cursorPosition;
	        	}
		        if(app.dispsw>20){
			        app.line++;
			        if(app.line>app.v-1){
				        app.s++;
				        if(app.s>app.alls-1)app.s=0;
				        app.line=0;
				    }
					app.slmax=app.s*app.lmax+app.line;
				}
	        	repaint();
	        	break;
            // Opens help; with help open, closes it if the panel fits, else drops one more top
            // entry per press and shows all again after passing zero.
            case Canvas.LEFT:
            	if(app.dispsw<100){
            		app.dispsw=app.dispsw*10+2;
            		repaint();
            		return;
            	}
            	if(app.dispsw>100){
            		if(app.hy>0){
            			app.dispsw=app.dispsw/10;
            			app.hix=app.hmax;
            		}else{
            			app.hix--;
            			if(app.hix<0)app.hix=app.hmax;
            		}
            		repaint();
            	}
            	break;
			case Canvas.RIGHT:
				Right();
				break;
			// In help, cur matches the entry order: 1 right, 4 top, 5 today, 6 view switch; 7 to
			// 10 mean font, help font, clear and end in graph help but day/month switch and the
			// three sorts in table help; 11 to 14 finish the table list.
			case Canvas.FIRE:
				if(app.dispsw>100){
					if(cur==1)
						Right();
					if(cur==4)
						Top();
					if(cur==5)
						Today();
					if(cur==6)
						DDchange();
					if(cur==7)
						if(app.dispsw==102){Dfont();}else{MDchange();}
					if(cur==8)
						if(app.dispsw==102){Hfont();}else{Psort();}
					if(cur==9)
						if(app.dispsw==102){Clear();}else{Msort();}
					if(cur==10)
						if(app.dispsw==102){End();}else{Wsort();}
					if(cur==11)
						Dfont();
					if(cur==12)
						Hfont();
					if(cur==13)
						Clear();
					if(cur==14)
						End();
					break;
				}
				DDchange();
			}
        }
    }

    /**
     * load must run before gDisp, because gDisp reads dif and dispsw and painting needs the date
     * range that load builds.
     */
    public avediet() {
    	display=Display.getDisplay(this);
    	load();
        gDisp();
    }
    
	public void commandAction(Command command, Displayable displayable){
	    if(displayable==canvas){
			// Soft keys act only while data is editable and a daily view is shown; the same test
			// blanks their labels in gDisp.
			if(command==SOFT_KEY_1&&dif<730&&dispsw<60){
				formDisp(0,0);
			}
			if(command==SOFT_KEY_2&&dif<730&&dispsw<60){
				// Refreshes the setting labels from par before showing the burnt-kcal menu,
				// because dMain clears NAME on every paint.
				SyohiCalc(0);
				SyohiCalc(1);
				SyohiCalc(2);		
				weight=par[3];
				NAME[3]=weight+"kg";					
				SyohiCalc(4);
				times=par[5];
				// times is in tenths: 15 gives "1.5" hours.
				NAME[5]=(times/10)+"."+(times-times/10*10)+"時間";
				ok=0;
				formDisp(1,0);
			}	
		}
		if(displayable==form){
		// From the intake menu, key 1 opens the daily table and key 2 the graph, after keisan
		// refreshes the monthly averages.
		if(SO==10){//摂取
		if(command==SOFT_KEY_1) dispsw=21;
		if(command==SOFT_KEY_2) dispsw=10;
		keisan();
		gDisp();
		}
		// ok 0 or 2 means the menu has no pending total, so the keys just leave; ok 1 means a
		// total waits for confirmation.
		if(SO==11){//消費
		if(ok==0||ok==2){
		if(command==SOFT_KEY_1)	dispsw=21;
		if(command==SOFT_KEY_2)	dispsw=10;
		keisan();
		gDisp();
		ok=0;
		}else
		if(ok==1){
		if(command==SOFT_KEY_1)	{
			ok=0;
			gDisp();
		}else if(command==SOFT_KEY_2){
			// Confirm adds the total to the selected day's burnt kcal and stores the weight, then
			// shows the recorded total, drops old days if needed and saves.
			ok=2;
			num[1][Cursor()]+=(cal);
			num[2][Cursor()]=weight;
			CAL=cal+"kcal";
			formDisp(1,1);
			shift();
			save();
			}
		}
		}
		// Adds syo, the sum for the category just edited, to the selected day's intake and shows
		// the sum of all categories edited since the last paint.
		if(SO==20){//摂取(項目選択)
		if(command==SOFT_KEY_1)	gDisp();
		if(command==SOFT_KEY_2){
			num[0][Cursor()]+=syo;
			CAL=(sh[0]+sh[1]+sh[2]+sh[3]+sh[4]+sh[5])+"kcal";
			formDisp(0,1);
			shift();
			save();
			}
		}
		if(SO==21){//消費数値
		if(command==SOFT_KEY_1)	{
			gDisp();
		}
		if(command==SOFT_KEY_2){
		int[][] gy=new int[][]{{236,217,207},{240,223,215}};
			ok=1;
			// times*6 is minutes. For 1.0 h (10), 60 kg, male, activity factor 73, age factor 100:
			// 60*60=3600, *100/1000=360, *73/100=262 kcal, with integer division at each step.
			cal=times*6*weight*spgo[1][par[2]]/1000*spgo[0][par[2]]/100;
			taisya=0;
			// With basal added, the factor for sex and age class is scaled by weight: 236*60/10
			// gives 1416 kcal.
			if(par[0]==1)taisya=gy[par[2]][setb[7][par[1]]]*weight/10;
			NAME[0]=taisya+"kcal";
			cal+=taisya;
			CAL=cal+"kcal";
			formDisp(1,1);
			}
		}
		if(SO==30){//クリア
			if(command==SOFT_KEY_1)	gDisp();
			if(command==SOFT_KEY_2){
				// Option 0 clears only the selected day.
				if(p==0){
					num[0][Cursor()]=0;
					num[1][Cursor()]=0;
					num[2][Cursor()]=0;
					keisan();
					save();
					gDisp();
				}
				if(p==1){
					// Option 1 clears all stored days and restarts the record today, so the range,
					// monthly table and saved data are rebuilt.
					for(int i=0;i<365;i++){
						num[0][i]=0;
						num[1][i]=0;
						num[2][i]=0;
					}
					calendar.setTime(new Date(System.currentTimeMillis()));
					diff=0;
					slmax=0;
					foch=1;
					cLimit();
					keisan();
					save();
					gDisp();
				}
			}
		}
		}
	}
	public void itemStateChanged(Item item){
		int p0=((ChoiceGroup) item).getSelectedIndex();
		if(item==slist){
			if(SO==10){
				// Falls through to the SO==20 block, now acting on the new empty list, so the
				// category starts at 0 kcal.
				p=p0-1;
				formDisp(0,2);
			}
			if(SO==11){
				p=p0-1;
				formDisp(1,2);
				return;	//nothing is picked in the new list yet
			}
			// Sums the checked items: breakfast 350 plus dinner 800 gives 1150 kcal for the
			// category.
			if(SO==20){
				boolean[] flags = new boolean[slist.size()];
				slist.getSelectedFlags(flags);
				syo=0;
				for(int i=0;i<(flags.length);i++){
					if(flags[i])syo+=setb[p][i];
				}
				sh[p]=syo;
				NAME[p]=syo+"kcal";
			}
			if(SO==21){
				// Single-choice settings store the picked index and update the formula factors.
				if(p<3||p==4){
					par[p]=p0;
					SyohiCalc(p);
				}
				if(p==3||p==5){
					boolean[] flags = new boolean[slist.size()];
					slist.getSelectedFlags(flags);
					int sum=0;
					// Weight is the sum of checked steps: +40, +20 and +2 give 62 kg.
					if(p==3){
						for(int i=0;i<(flags.length);i++){
							if(flags[i])sum+=setb[5][i];
						}
						weight=sum;
						NAME[p]=weight+"kg";
					}
					// Time steps add up in tenths: +1.0 and +0.4 give 14, shown as 1.4 hours.
					if(p==5){
						for(int i=0;i<(flags.length);i++){
							if(flags[i])sum+=setb[6][i];
						}
						times=sum;
						NAME[p]=(times/10)+"."+(times-times/10*10)+"時間";
					}
					par[p]=sum;
				}
			}
			if(SO==30)p=p0;
		}
	}
	/**
	 * Builds a new canvas each time, so the help cursor restarts at 1; a pending alert is shown
	 * first and then cleared so it appears once.
	 */
	void gDisp(){
		canvas=new MainCanvas(this);
		String str1="",str2="";
		if(dif<730&&dispsw<60){str1="摂取";str2="消費";}
		SOFT_KEY_1=new Command(str1, Command.SCREEN, 1);
		SOFT_KEY_2=new Command(str2, Command.SCREEN, 1);
		canvas.addCommand(SOFT_KEY_1);
		canvas.addCommand(SOFT_KEY_2);
		canvas.setCommandListener(this);
		if(alert!=null)display.setCurrent(alert,canvas);
		else display.setCurrent(canvas);
		alert=null;
	}
	/**
	 * Activity uses row 0 of set and age row 1; each entry holds female and male factors, so age
	 * index 3 copies 95 and 95.
	 */
	void SyohiCalc(int p){
		if(p==1||p==4){//--- 年齢、METs
		int[][][] set={{{68,73},{74,80},{76,82},{84,91},{117,126},{117,126},{133,144},{117,126},{157,170},{182,197},{214,232},{345,374}},
				{{103,107},{103,105},{100,100},{95,95},{91,92},{89,92},{88,90},{89,89},{89,86},{0,0},{0,0},{0,0}}};
		int a=0;
		if(p==1)a=1;
		spgo[a][0]=set[a][par[p]][0];
		spgo[a][1]=set[a][par[p]][1];
		}
		NAME[p]=sMENU[1][p][par[p]];
	}
	/**
	 * spos 0 shows the menu, 1 the menu titled with the total, 2 one category's choices (single
	 * for settings 0, 1, 2 and 4, multiple otherwise), 3 the clear options.
	 */
	void formDisp(int a,int spos){//a:0-摂取,1-消費 spos:0,1-メニュー,2-項目選択,3-クリア
		//---メニュー表示
		String str1="記録",str2="\uff78\uff9e\uff97\uff8c";
		if(spos<2){
			String[] s={"摂取(任意選択)","消費(全選択)"};
			if(spos==0)form=new Form(s[a]+"\uff92\uff86\uff6d\uff70");
			if(spos==1)form=new Form(s[a]+CAL);
		}
		if(spos==2){
			if(a==1&&(p<3||p==4)){
				form=new Form(sNAME[a][p]+"(単選択)");
			}else{
				form=new Form(sNAME[a][p]+"(複選択)");
			}
		}
		if(spos==3){
			form=new Form("\uff83\uff9e\uff70\uff80\uff78\uff98\uff71\u9078\u629e");
		}
		StringItem string=new StringItem(getDateString(curCalendar),"");//日付
		form.append(string);
		// The first row is a header, which is why itemStateChanged subtracts 1 from the picked
		// index.
		if(spos<2){//メニュー
			SO=10+a;
			slist = new ChoiceGroup("",Choice.EXCLUSIVE);
			slist.append("\uff92\uff86\uff6d\uff70\u9078\u629e",null);
			for(int i=0;i<6;i++)	    
				slist.append("["+sNAME[a][i]+"]"+NAME[i],null);
			form.append(slist);
		}
		if(spos==2){//項目選択
		SO=20+a;
		if(a==1&&(p<3||p==4)){
		slist = new ChoiceGroup("",Choice.EXCLUSIVE);
		}else{
		slist = new ChoiceGroup("",Choice.MULTIPLE);
		}
		for(int i=0;i<12;i++){
		String str="";
		// Intake choices show their kcal; setting labels already carry their value.
		if(a==0)str="+"+setb[p][i]+"kcal";
     	slist.append(sMENU[a][p][i]+str,null);
		if(sMENU[a][p][i+1]=="")break;
		}
		form.append(slist);
		}
		if(spos==3){//クリア
		SO=30;
		p=0;
		slist = new ChoiceGroup("",Choice.EXCLUSIVE);
     	slist.append("\u6307\u5b9a\u65e5\uff83\uff9e\uff70\uff80",null); 
		slist.append("\uff75\uff70\uff99\uff83\uff9e\uff70\uff80",null); 
		form.append(slist);
		}
		// Item lists and a calculated total waiting to be confirmed get cancel and confirm keys;
		// other forms keep the leave keys.
		if(spos>1||(a==1&&spos==1&&ok<2)){
		str1="取消";str2="決定";
		}
		// Only 365 days are stored: slmax 370 gives ov 6, and the form warns that the first 6 days
		// will be dropped when the entry is saved.
		ov=slmax-364;
		if(ov>0&&((a==0&&spos==2)||(a==1&&spos==1))){
			StringItem stringx=new StringItem("■記録領域365日超過！","");
			form.append(stringx);
			StringItem stringx2=new StringItem("■先頭"+ov+"\u65e5\uff7c\uff8c\uff84\u4fdd\u5b58\uff1f","");
			form.append(stringx2);
		}
		StringItem stringv=new StringItem("v2.5 2006.04.16 山田",null);
		form.append(stringv);
		SOFT_KEY_1=new Command(str1, Command.SCREEN, 1);
		SOFT_KEY_2=new Command(str2, Command.SCREEN, 1);

		form.addCommand(SOFT_KEY_1);
		form.addCommand(SOFT_KEY_2);
		form.setItemStateListener(this);
		form.setCommandListener(this);
		display.setCurrent(form);
	}
	/**
	 * Cycles 0, 1, 2, 0 for the font slot of the current view; foch makes the graph refit vDays
	 * and its position to the new width.
	 */
	void FontKey(){
		foch=1;
		fo[dispsw%10]++;
		if(fo[dispsw%10]>2)fo[dispsw%10]=0;
		save();
	}
	/**
	 * Draws the header with the help label, then either the graph (mode 10) or a table (21 or 61),
	 * using cal for row dates and dat for values, so the same code serves daily and monthly
	 * tables.
	 */
	void dMain(Graphics g,Font[] font,long[] cal,int[][] dat,int xmax,int ymax){
		String str="";
		Font f=font[fo[dispsw%10]];
		g.setFont(f);
		int dy2,yf=f.getHeight(),xf=f.stringWidth("0"),yf2=yf/2,h=yf+4;
		int xADJ=1;
		int yADJ=0;
		g.setColor(0xffffff);
		g.fillRect(0,0,xmax,ymax);
		g.setColor(0x000000);//ﾍﾙﾌﾟﾊﾞｰ
		g.fillRect(0,0,xmax,1+h);
		String help="【←】ﾍﾙﾌﾟ";
		
		g.setColor(0xffffff);
		g.drawString(str,(xmax-f.stringWidth(str)-f.stringWidth(help)-4)/2,2-yADJ,Graphics.TOP|Graphics.LEFT);
		g.setColor(0xffff);
		pPanel(g,xmax-f.stringWidth(help)-5,1,f.stringWidth(help)+4,h-2);
		g.setColor(0x000000);
		g.drawString(help,xmax-f.stringWidth(help)-3,2-yADJ,Graphics.TOP|Graphics.LEFT);
		if(dispsw==10){
			str="\uff80\uff9e\uff72\uff74\uff6f\uff84\uff78\uff9e\uff97\uff8c\uff08"+(slmax+1)+"/"+limit[dispsw/61]+")";
			g.setColor(0xffffff);//タイトル
			g.drawString(str,(xmax-f.stringWidth(str)-f.stringWidth(help)-4)/2,2-yADJ,Graphics.TOP|Graphics.LEFT);
			int x1=xf*2+2,x2=xmax-x1-xf*2-2,y1=1+h+yf2,y2=ymax-y1-1-h-1-yf;			
			// One column per day, each as wide as the digit "0", so the visible day count depends
			// on the font.
			vDays=x2/xf;
			dy2=y2/10;
			int sx=vDays*xf,sy=dy2*10;
			// vDays depends on font width, which is known only while painting. So after a jump or
			// a font change, foch asks for the screen and cursor to be rebuilt from slmax. For
			// example, slmax=50 and vDays=20 give screenPosition 40 and cursor 10. The screen
			// starts no later than the last screen of the range.
			if(foch==1){
				foch=0;
				screenPosition=Math.min(slmax/vDays*vDays,limit[0]-vDays);
				cursorPosition=slmax-screenPosition;
			}
			g.setColor(0xc0c0c0);
			g.fillRect(0,1+h,xmax,ymax);
			
			g.setColor(0x00ff00);
			g.fillRect(x1,y1,sx,sy);
			// The cursor's date is start + (screenPosition+cursorPosition) days, kept in
			// curCalendar for forms and view switches.
			long ms1=calendar.getTime().getTime()+(screenPosition+cursorPosition)*86400000L;
			curCalendar.setTime(new Date(ms1));
			
			g.setColor(0x000000);
			g=Sunday(g,curCalendar);
			
			str="＜"+getDateString(curCalendar)+"＞";//下部日時
			g.drawString(str,(xmax-f.stringWidth(str))/2,y1+sy+2,Graphics.TOP|Graphics.LEFT);
			
			g.setColor(0xffff00);
			g.fillRect(x1+cursorPosition*xf,y1+1,xf,sy-2);
			
			g.setColor(0x808080);
			// A grid line every 10 px, alternating dark and light.
			for(int i=0;i<dy2;i+=2)g.drawLine(x1,y1+sy-i*10,x1+sx,y1+sy-i*10);
			g.setColor(0xc0c0c0);
			for(int i=1;i<dy2;i+=2)g.drawLine(x1,y1+sy-i*10,x1+sx,y1+sy-i*10);
			// Bars are kcal/50 px, so every 20 px is 1000 kcal on the left scale; weight is 1 px
			// per kg, so the right scale counts tens of kg.
			for(int i=0;i<dy2/2+1;i++){
				g.setColor(0xff0000);
				g.drawString((i<10?" ":"")+i,0,y1+sy-yf2-i*20,Graphics.TOP|Graphics.LEFT);
				g.setColor(0x000000);
				g.drawString((i*2<10?" ":"")+i*2,x1+sx+2,y1+sy-yf2-i*20,Graphics.TOP|Graphics.LEFT);
			}
			g.setColor(0xff0000);
			str=num[0][slmax]+"kc";
			mPanel(g,0,ymax-h,f.stringWidth(str)+2+2,h-2);
			g.setColor(0xffffff);//摂取
			g.drawString(str,2,ymax-2-1-yf-yADJ,Graphics.TOP|Graphics.LEFT);
			g.setColor(0x000000);
			str=num[2][slmax]+"kg";
			mPanel(g,(xmax-f.stringWidth(str)-2-2)/2,ymax-h,f.stringWidth(str)+2+2,h-2);
			g.setColor(0xffffff);//体重
			g.drawString(str,(xmax-f.stringWidth(str))/2,ymax-2-1-yf-yADJ,Graphics.TOP|Graphics.LEFT);
			g.setColor(0x0000ff);
			str=num[1][slmax]+"kc";
			mPanel(g,xmax-f.stringWidth(str)-2-2-2,ymax-h,f.stringWidth(str)+2+2,h-2);
			g.setColor(0xffffff);//消費
			g.drawString(str,xmax-f.stringWidth(str)-2-2,ymax-2-1-yf-yADJ,Graphics.TOP|Graphics.LEFT);
			//---目盛
			g.setColor(0xc0c0c0);
			for(int i=0;i<vDays+1;i++)g.drawLine(x1+i*xf-screenPosition*xf%xf,y1+sy,x1+i*xf-screenPosition*xf%xf,y1);
			Calendar cal3=Calendar.getInstance();
			for(int i=0;i<vDays;i++){
				cal3.setTime(new Date(cale[screenPosition+i]));
				if(cal3.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
					g.setColor(0x808080);
					g.drawRect(x1+i*xf,y1,xf,sy);
				}
			}
			for(int i=0;i<vDays;i++){	//棒ｸﾞﾗﾌ
				// 1200 kcal gives a 24 px bar; under 50 kcal gives 0 and is not drawn.
				int hx=dat[0][screenPosition+i]/50;
				if(hx!=0){
					g.setColor(0xff0000);
					g.fillRect(x1+i*xf,y1+sy-hx,xf/2,hx);
				}
				hx=dat[1][screenPosition+i]/50;
				if(hx!=0){
					g.setColor(0x0000ff);
					g.fillRect(x1+i*xf+xf/2,y1+sy-hx,xf/2,hx);
				}
				// The weight line joins only two neighbouring days that both have a weight.
				if(dat[2][screenPosition+i]!=0&&dat[2][screenPosition+i+1]!=0){
					g.setColor(0x000000);
					g.drawLine(x1+i*xf+2,y1+sy-dat[2][screenPosition+i],x1+i*xf+xf+2,y1+sy-dat[2][screenPosition+i+1]);
				}
			}
			ppPanel(g,x1-1,y1,sx+2,sy);
		}
		if(dispsw>10){
			int count=0;
			long[] ca=new long[limit[dispsw/61]];
			int[][] dt=new int[3][limit[dispsw/61]];
			for(int i=0;i<limit[dispsw/61];i++)for(int j=0;j<3;j++)dt[j][i]=0;
			// Unsorted tables list every row; any sort lists only rows with at least one positive
			// value.
			if(skey%10==0){
				for(int i=0;i<limit[dispsw/61];i++){
					count++;
					ca[count-1]=cal[i];
					dt[0][count-1]=dat[0][i];
					dt[1][count-1]=dat[1][i];
					dt[2][count-1]=dat[2][i];
				}
			}
			if(skey%10>0){
				for(int i=0;i<limit[dispsw/61];i++){
					if(dat[0][i]>0||dat[1][i]>0||dat[2][i]>0){
						count++;
						ca[count-1]=cal[i];
						dt[0][count-1]=dat[0][i];
						dt[1][count-1]=dat[1][i];
						dt[2][count-1]=dat[2][i];
					}
				}
			}
			if(skey>0)DBSort(skey,ca,dt,count);
			String[] sr1={"日別","月別"},kind={"\uff80\uff9e\uff72\uff74\uff6f\uff84","摂取","消費","体重"},sr2={"記録","最小順","最高順"};
			String STR=sr1[dispsw/61]+kind[skey/10]+sr2[skey%10]+"（"+(slmax+1)+"/"+count+")";
			g.setColor(0xffffff);//タイトル
			g.drawString(STR,(xmax-f.stringWidth(STR)-f.stringWidth(help)-4)/2,2-yADJ,Graphics.TOP|Graphics.LEFT);
			//ﾊﾞｰ
			xADJ=1;
			int p=h+2;
			// Rows per page from the screen height, leaving room for the header, column titles and
			// average row.
			lmax=ymax/p-3;
			PagebyFont(count);			
			g.setColor(0xc0c0c0);//背景
			g.fillRect(0,1+h,xmax,ymax);
			int x1=xADJ,y1=p,y2;
			String[][] s={
				{"2005:12:12(金)","2005:12:12","05:12:12","12:12","12"},
				{"2005:12","05:12","12","",""}};	
			
			String[][] barS={
				{"     年月日   ","  年月日  "," 年月日 "," 月日","日"},
				{"  年月 "," 年月","月","",""}};
			String[] barT={"摂取kc","消費kc","体重kg"};
			int BAR[]=new int[]{0,0,0,0},
				yADJ2=0,barH=h+1,
				key=5;
			for(int i=0;i<3;i++)BAR[i+1]=f.stringWidth(barT[i])+4;
			// Picks the longest date format that leaves room for the three value columns; if none
			// fits, the day-only form is used.
			for(int i=0;i<4;i++){
				if(xmax>x1+1+f.stringWidth(s[dispsw/61][i])+4+1+f.stringWidth(barT[0])+4+1
					+f.stringWidth(barT[1])+4+1+f.stringWidth(barT[2])+4+1+1){
						BAR[0]=(f.stringWidth(s[dispsw/61][i])+4);
						key=i; //0 1 2 3
						break;
				}
			}
			if(key==5){										
					BAR[0]=(f.stringWidth(s[dispsw/61][4])+4);
					key=4;
			}
			int x2a=x1+1+BAR[0],x2b=x2a+1+BAR[1],x2c=x2b+1+BAR[2];
			g.setColor(0x005000);//表題背景
			g.fillRect(x1,y1,BAR[0],barH);
			g.fillRect(x2a,y1,BAR[1],barH);
			g.fillRect(x2b,y1,BAR[2],barH);
			g.fillRect(x2c,y1,BAR[3],barH);
			g.setColor(0xffffff);
			g.drawString(barS[dispsw/61][key],x1+2,y1+3-yADJ2,Graphics.TOP|Graphics.LEFT);
			g.drawString(barT[0],x2a+2,y1+3-yADJ2,Graphics.TOP|Graphics.LEFT);
			g.drawString(barT[1],x2b+2,y1+3-yADJ2,Graphics.TOP|Graphics.LEFT);
			g.drawString(barT[2],x2c+2,y1+3-yADJ2,Graphics.TOP|Graphics.LEFT);
			Calendar cal2=Calendar.getInstance();
			// The highlighted row is line on page s; rows past count keep their background but no
			// text.
			for(int i=0;i<lmax;i++){
			y2=p*(i+2);
				if(i==line)g.setColor(0xffff00);
				else g.setColor(0x00ff00);
				g.fillRect(x1,y2,BAR[0],barH);
				g.fillRect(x2a,y2,BAR[1],barH);
				g.fillRect(x2b,y2,BAR[2],barH);
				g.fillRect(x2c,y2,BAR[3],barH);
				
				
				if(this.s*lmax+i<count){ //内容
				g.setColor(0x000000);
				cal2.setTime(new Date(ca[this.s*lmax+i]));
				if(dispsw==21){
					g=Sunday(g,cal2);
				}
				
				//日月表示切替「年月日年月年月」
				g.drawString(strKeta(getDateString(cal2),key),x1+2,y2+3-yADJ2,Graphics.TOP|Graphics.LEFT);
				g.drawString(strNUM(dt[0][this.s*lmax+i]),x2a+2,y2+3-yADJ2,Graphics.TOP|Graphics.LEFT);
				g.drawString(strNUM(dt[1][this.s*lmax+i]),x2b+2,y2+3-yADJ2,Graphics.TOP|Graphics.LEFT);
				g.drawString(strNUM(dt[2][this.s*lmax+i]),x2c+2,y2+3-yADJ2,Graphics.TOP|Graphics.LEFT);
				}
			}
			// Averages every row of the current view with a positive value, ignoring the filter
			// and sort.
			int[] sm={0,0,0},av={0,0,0},cnt={0,0,0};
			for(int i=0;i<limit[dispsw/61];i++){
				if(dat[0][i]>0){cnt[0]++;sm[0]+=dat[0][i];}
				if(dat[1][i]>0){cnt[1]++;sm[1]+=dat[1][i];}
				if(dat[2][i]>0){cnt[2]++;sm[2]+=dat[2][i];}
			}	
			if(cnt[0]>0)av[0]=sm[0]/cnt[0];
			if(cnt[1]>0)av[1]=sm[1]/cnt[1];
			if(cnt[2]>0)av[2]=sm[2]/cnt[2];
			s=new String[][]{
				{"    平  均    ","  平  均  ","  平均  "," 平均 ","AV"},{" 平 均 "," 平均 ","AV","",""}};
			//平均
			y2=p*(lmax+2);
			g.setColor(0x00ff00);
			g.fillRect(x1,y2,BAR[0],barH);
			g.fillRect(x2a,y2,BAR[1],barH);
			g.fillRect(x2b,y2,BAR[2],barH);
			g.fillRect(x2c,y2,BAR[3],barH);
			y2+=3-yADJ2;
			g.setColor(0x000000);
			g.drawString(s[dispsw/61][key],x1+2,y2,Graphics.TOP|Graphics.LEFT);
			g.drawString(strNUM(av[0]),x2a+2,y2,Graphics.TOP|Graphics.LEFT);
			g.drawString(strNUM(av[1]),x2b+2,y2,Graphics.TOP|Graphics.LEFT);
			g.drawString(strNUM(av[2]),x2c+2,y2,Graphics.TOP|Graphics.LEFT);
			// Stores the selected row's date so forms and DDchange work on it.
			curCalendar.setTime(new Date(ca[slmax]));
			ppPanel(g,x1-1,h+1,1+BAR[0]+1+BAR[1]+1+BAR[2]+1+BAR[3]+2,p*(lmax+2));
		}
		// Clears the form labels, so menus show values only for categories edited after the last
		// paint.
		CAL="";
		for(int i=0;i<6;i++){
			sh[i]=0;NAME[i]="";
		}
	}
	/**
	 * Stops at day 0; callers keep the upper bound.
	 */
	void scroll(int d){
		screenPosition=Math.max(0,screenPosition+d);
	}
	/**
	 * Swaps rows a and b across the date array and all three value rows, so they stay aligned.
	 */
	void DBSortSub(int a,int b,long[] ca,int[][] dt){
		int[] c=new int[3];
		long d;
		d=ca[a];
		c[0]=dt[0][a];c[1]=dt[1][a];c[2]=dt[2][a];
		ca[a]=ca[b];
		dt[0][a]=dt[0][b];dt[1][a]=dt[1][b];dt[2][a]=dt[2][b];
		ca[b]=d;
		dt[0][b]=c[0];dt[1][b]=c[1];dt[2][b]=c[2];
	}
	/**
	 * Compares each row with every later one and swaps when the later is smaller (ones digit 1) or
	 * larger (ones digit 2) in the column chosen by the tens digit.
	 */
	void DBSort(int key,long[] dat1,int[][] dat2,int cnt){
		int a=0,b=0;
		for(a=0;a<cnt-1;a++){
			for(b=a+1;b<cnt;b++){
				if(key==11&&dat2[0][b]<dat2[0][a])DBSortSub(b,a,dat1,dat2);
				if(key==12&&dat2[0][b]>dat2[0][a])DBSortSub(b,a,dat1,dat2);
				if(key==21&&dat2[1][b]<dat2[1][a])DBSortSub(b,a,dat1,dat2);
				if(key==22&&dat2[1][b]>dat2[1][a])DBSortSub(b,a,dat1,dat2);
				if(key==31&&dat2[2][b]<dat2[2][a])DBSortSub(b,a,dat1,dat2);
				if(key==32&&dat2[2][b]>dat2[2][a])DBSortSub(b,a,dat1,dat2);
			}
		}
	}
	/**
	 * Cuts "YYYY.MM.DD(d)" from getDateString: 1 keeps "YYYY.MM.DD", 2 "YY.MM.DD", 3 "MM.DD", 4
	 * "DD"; monthly tables keep "YYYY.MM", "YY.MM" or "MM", and 0 leaves a daily date whole.
	 */
	String strKeta(String str,int ADJ){
		if(dispsw==21){
			if(ADJ==1)str=str.substring(0,10);
			if(ADJ==2)str=str.substring(2,10);
			if(ADJ==3)str=str.substring(5,10);
			if(ADJ==4)str=str.substring(8,10);
		}
		if(dispsw==61){
			if(ADJ==0)str=str.substring(0,7);
			if(ADJ==1)str=str.substring(2,7);
			if(ADJ==2)str=str.substring(5,7);
		}
		return str;
	}
	Graphics Sunday(Graphics g,Calendar cal){
		// Sundays are drawn red and Saturdays blue; other days keep the current colour.
		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)g.setColor(0xff0000);	//日曜
		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)g.setColor(0x0000ff);			//土曜
		return g;
	}
	/**
	 * Date i days after the start, by adding whole days in milliseconds.
	 */
	Calendar cCalendar(int i){
		Calendar cal=Calendar.getInstance();
		long ms=calendar.getTime().getTime()+i*86400000L;
		cal.setTime(new Date(ms));
		return cal;
	}
	/**
	 * Pads to six characters: 123 gives three spaces then "123"; zero and negative values give an
	 * empty string so blank cells stay empty.
	 */
	String strNUM(int num){
		String str="";
		if(num>0)     str="     "+num;
		if(num>9)     str="    "+num;
		if(num>99)    str="   "+num;
		if(num>999)   str="  "+num;
		if(num>9999)  str=" "+num;
		if(num>99999) str=""+num;
		return str;
	}
	/**
	 * Fills in the current colour, then draws dark bottom and right edges and white top and left
	 * edges, giving a raised look; mPanel swaps the edge colours for a sunken look.
	 */
	void pPanel(Graphics g,int X,int Y,int X2,int Y2){
		g.fillRect(X,Y,X2,Y2);
		g.setColor(0x000000);
		g.drawLine(X+1,Y+Y2,X+X2,Y+Y2);
		g.drawLine(X+X2,Y+1,X+X2,Y+Y2);
		g.setColor(0xffffff);
		g.drawLine(X,Y,X+X2-1,Y);
		g.drawLine(X,Y,X,Y+Y2-1);
	}
	void mPanel(Graphics g,int X,int Y,int X2,int Y2){
		g.fillRect(X,Y,X2,Y2);
		g.setColor(0xffffff);
		g.drawLine(X+1,Y+Y2,X+X2,Y+Y2);
		g.drawLine(X+X2,Y+1,X+X2,Y+Y2);
		g.setColor(0x000000);
		g.drawLine(X,Y,X+X2-1,Y);
		g.drawLine(X,Y,X,Y+Y2-1);
	}
	/**
	 * Frame without fill, with a two-pixel dark bottom and right edge.
	 */
	void ppPanel(Graphics g,int X,int Y,int X2,int Y2){
		g.setColor(0x000000);
		g.drawLine(X+1,Y+Y2,X+X2,Y+Y2);
		g.drawLine(X+1,Y+Y2+1,X+X2,Y+Y2+1);
		g.drawLine(X+X2,Y+1,X+X2,Y+Y2);
		g.drawLine(X+X2+1,Y+1,X+X2+1,Y+Y2);
		g.setColor(0xffffff);
		g.drawLine(X,Y,X+X2-1,Y);
		g.drawLine(X,Y,X,Y+Y2-1);
	}
	/**
	 * Rebuilds monthly averages: each viewable day is matched to its month in ym, positive values
	 * are summed and counted per column, and calm gets the month's last date in range.
	 */
	void keisan(){
		int i,j;
		for(j=0;j<limit[1];j++)for(i=0;i<3;i++)mum[i][j]=0;
		Calendar cal =Calendar.getInstance();
		int[][] count=new int[3][limit[1]];
		for(j=0;j<limit[1];j++){count[0][j]=0;count[1][j]=0;count[2][j]=0;}
		for(int i2=0;i2<limit[0];i2++){ //各日
			cal.setTime(new Date(cale[i2]));
			int y=cal.get(Calendar.YEAR);
			int m=cal.get(Calendar.MONTH)+1;
			for(j=0;j<limit[1];j++){ //年月
				if(ym[0][j]*100+ym[1][j]==y*100+m){//年月一致
					calm[j]=cale[i2];
					if(num[0][i2]>0){   //摂取
						count[0][j]++;
						mum[0][j]+=num[0][i2];
					}
					if(num[1][i2]>0){   //消費
						count[1][j]++;
						mum[1][j]+=num[1][i2];
					}
					if(num[2][i2]>0){   //体重
						count[2][j]++;
						mum[2][j]+=num[2][i2];
					}
				}
			}
		}
		for(j=0;j<limit[1];j++){
			// Divides the sum scaled by ten: a sum of 4501 over 2 days gives 45015/2=22507, then
			// 2250.
			if(count[0][j]>0)mum[0][j]=(mum[0][j]*10+5)/count[0][j]/10;
			if(count[1][j]>0)mum[1][j]=(mum[1][j]*10+5)/count[1][j]/10;
			if(count[2][j]>0)mum[2][j]=(mum[2][j]*10+5)/count[2][j]/10;
		}
	}
	void PagebyFont(int i){
		s=slmax/lmax;line=slmax-s*lmax;r=i%lmax;
		alls=i/lmax;if(r>0)alls++;
 		if(s<alls-1)v=lmax;
        if(s==alls-1){
		 if(r==0)
			 v=lmax;
		 else v=r;
		}
	}
	/**
	 * Month and day are zero-padded to two digits, so strKeta can cut at fixed positions.
	 */
	String getDateString(Calendar calendar2){//日付確認
		String day[]={ "日", "月","火", "水", "木", "金", "土"};
		return new StringBuffer().append(
		calendar2.get(Calendar.YEAR)).append(".").append(
		(calendar2.get(Calendar.MONTH)<9)?"0":"").append(calendar2.get(Calendar.MONTH)+1).append(
		".").append((calendar2.get(Calendar.DAY_OF_MONTH) < 10)? "0" : "").append(calendar2.get(Calendar.DAY_OF_MONTH)).append(
		"(").append(day[calendar2.get(Calendar.DAY_OF_WEEK)-1]).append(")").toString();
	}
	/**
	 * Both instants are shifted by nine hours before division, so days break at midnight of a
	 * UTC+9 clock; a cursor 3 such days after the start gives 3.
	 */
	int Cursor(){
		return (int)((curCalendar.getTime().getTime()+32400000L)/86400000L-(calendar.getTime().getTime()+32400000L)/86400000L);
	}
	/**
	 * The view covers 365 days plus those since the start, at most 730; with diff 10 it covers
	 * 375.
	 */
	void cLimit(){
		limit[0]=365+diff;
		if(limit[0]>730)limit[0]=730;
		Calendar cal=Calendar.getInstance();
		for(int i=0;i<limit[0];i++){
			cal=cCalendar(i);
			cale[i]=cal.getTime().getTime();
		}
		cal.setTime(new Date(cale[0]));
		for(int i=0;i<25;i++)ym[0][i]=cal.get(Calendar.YEAR);
		ym[1][0]=cal.get(Calendar.MONTH)+1;
		cal.setTime(new Date(cale[limit[0]-1]));
		int y=cal.get(Calendar.YEAR);
		int m=cal.get(Calendar.MONTH)+1;
		// Months are numbered on from the start month, then folded into years: start month 11
		// gives 11, 12, then 13 becomes January of the next year and 25 January of the year after;
		// limit[1] counts those up to the last viewable day's month.
		for(int i=1;i<25;i++)ym[1][i]=ym[1][i-1]+1;
		limit[1]=0;
		for(int i=0;i<25;i++){
			if(ym[1][i]>24){ym[0][i]+=2;ym[1][i]-=24;}
			if(ym[1][i]>12){ym[0][i]+=1;ym[1][i]-=12;}
			if(y*100+m>=ym[0][i]*100+ym[1][i])limit[1]++;
		}
	}
	/**
	 * Moves the start date ov days later and slides every column down: with ov 6, day 6 becomes
	 * day 0 and days 365 to 370 are cleared; diff and slmax move back with it and cLimit rebuilds
	 * the dates.
	 */
	void shift(){
		if(ov>0){
			long ms=calendar.getTime().getTime()+ov*86400000L;
			calendar.setTime(new Date(ms));
			diff-=ov;
			slmax-=ov;
			cLimit();
			for(int i=0;i<365;i++){
				num[0][i]=num[0][i+ov];
				num[1][i]=num[1][i+ov];
				num[2][i]=num[2][i+ov];
			}
			for(int i=365;i<365+ov;i++){
				num[0][i]=0;
				num[1][i]=0;
				num[2][i]=0;
			}
			foch=1;
		}
	}
	/**
	 * Record layout: start time, 365 intake, 365 burnt and 365 weight values, 5 font indexes and 6
	 * settings, each followed by a comma; without a record the defaults stay and the start is
	 * today.
	 */
	void load(){
   		int i=0,j,k,l;
		time=0;
		if(loadRecord()==0){
			i=NUM.indexOf(",");
		   		// Splits the time into a head and its last six digits so each fits
		   		// Integer.parseInt: "1234567890123" gives 1234567*1000000+890123.
		   		time=Integer.parseInt(NUM.substring(0,i-6))*1000000L+Integer.parseInt(NUM.substring(i-6,i));
		   		NUM=NUM.substring(i+1);
			for(k=0;k<3;k++){
		   		for(j=0;j<365;j++){
		   			i=NUM.indexOf(",");
		   			num[k][j]=Integer.parseInt(NUM.substring(0,i));
		   			NUM=NUM.substring(i+1);
		   		}
		   	}
		   	for(l=0;l<5;l++){
		   	 	i=NUM.indexOf(",");
		   	 	// An empty or absent field gives 0, because indexOf then returns 0 or -1.
		   	 	if(i>0)fo[l]=Integer.parseInt(NUM.substring(0,i));
		   		else fo[l]=0;
		   		NUM=NUM.substring(i+1);
		   	}
			for(l=0;l<6;l++){
				i=NUM.indexOf(",");
				if(i>0)par[l]=Integer.parseInt(NUM.substring(0,i));
				else par[l]=0;
				NUM=NUM.substring(i+1);
			}
		}
		if(time==0)
			calendar.setTime(new Date(System.currentTimeMillis()));
		else
			calendar.setTime(new Date(time));
		// Counts whole days from the start to now with the same nine-hour shift as Cursor().
		diff=(int)((System.currentTimeMillis()+32400000L)/86400000L-(calendar.getTime().getTime()+32400000L)/86400000L);
		dif=diff;
		// After 730 days the data only shows: diff is capped, and dif keeps the real count that
		// the dif<730 tests read.
		if(diff>729){
			diff=729;
			alert=new Alert("警告！",
				"過去データ\n記録開始後２年経過\n日別記録閲覧専用",
				null,AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
		}
		cLimit();   //limit[0/1]年月日,年月数セット
		keisan();
		slmax=diff;
		if(slmax>limit[0]-1)slmax=limit[0]-1;
	}
	/**
	 * Writes the whole state each time, in the layout load expects.
	 */
	void save(){
        time=calendar.getTime().getTime();
        String data=""+time+",";
        int i,j;
	for(i=0;i<3;i++){
		for(j=0;j<365;j++)
			data+=""+num[i][j]+",";
	}
	for(i=0;i<5;i++)
		data+=""+fo[i]+",";
	for(i=0;i<6;i++)
		data+=""+par[i]+",";
	if(saveRecord(data)!=0){
		alert=new Alert("警告！","ﾃﾞｰﾀ保存失敗",null,AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
	}
	}
    /**
     * Creates the store on first use; the first save adds record 1 and later saves overwrite it.
     * Any exception returns 1 after trying to close the store.
     */
    public int saveRecord(String kiroku) {
        int ret = 0;
        RecordStore r = null;
        try{
            byte[] b = kiroku.getBytes();
            r = RecordStore.openRecordStore("diet",true);
            if(r.getNumRecords() == 0){
                r.addRecord(b, 0, b.length);
	}else{
	    r.setRecord(1, b, 0, b.length);
            }
            r.closeRecordStore();
        }catch(Exception e){
            ret = 1;
            if(r!=null)try{r.closeRecordStore();}catch(Exception x){}
            }
    	return ret;
	}
	String NUM="";
    /**
     * Opens without creating, so a first run returns 1 and load keeps its defaults.
     */
    public int loadRecord() {
        int ret = 0;
        RecordStore r = null;
        try{
            r = RecordStore.openRecordStore("diet",false);
            NUM=new String(r.getRecord(1));
			r.closeRecordStore();
        }catch(Exception e){
            ret = 1;
            if(r!=null)try{r.closeRecordStore();}catch(Exception x){}
        }
        return ret;
    }
}
