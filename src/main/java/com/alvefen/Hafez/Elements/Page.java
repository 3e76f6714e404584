/*
 * Base activity for the book pages (Search, Setting, About and the others that DoMenue and
 * onRestart test against). It builds a stack of AbsoluteLayouts: a background layer, a content
 * area, a full-page holder, a dimming layer and a side menu that slides in from the right edge. A
 * breadcrumb title bar is rendered once into a cached bitmap, and it can be scrolled sideways or
 * tapped to navigate. Touches go to the title-bar Pre* handlers first and then to overridable
 * gesture hooks. A 30 ms timer redraws the page and starts deferred page switches. Popups, message
 * boxes, one-time help overlays and back-stack unwinding through AlvefenBooks.ProPagation are
 * shared here too.
 */
package com.alvefen.Hafez.Elements;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvefen.Hafez.About;
import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.DataManager;
import com.alvefen.Hafez.Favorites;
import com.alvefen.Hafez.GPainterManager;
import com.alvefen.Hafez.MainPage;
import com.alvefen.Hafez.Messages;
import com.alvefen.Hafez.AlvefenBooks;
import com.alvefen.Hafez.Notes;
import com.alvefen.Hafez.R;
import com.alvefen.Hafez.Search;
import com.alvefen.Hafez.Setting;
import com.alvefen.Hafez.booktree;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Most hooks here (DrawBg, Down, Scroll, Fling, SetupPaint, DoBack and the rest) are empty or
 * return fixed values. The shared behaviour lives in the title-bar handlers that run before them
 * and in the menu and popup code.
 */
public class Page extends Activity {
    /**
     * Side menu panel of width menubg, placed at x = page width so it sits off-screen until
     * FullLayout's animation moves it in.
     */
    class MenueLayout extends AbsoluteLayout {
        public MenueLayout(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // MenueDir is 0 only when the menu is fully closed, so the panel draws nothing while
            // hidden.
            if (MenueDir != 0) {
                DrawMnue(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Remembers the item under the finger on down. GetSelmenue returns -1 until the
                // menu is fully open, so a press during the slide selects nothing.
                MenuSel = GetSelmenue(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                // The item acts only if the finger lifts over the same index it went down on. With
                // -1 on both ends, DoMenue(-1) matches no page and just closes the menu, so a tap
                // on the panel outside the items closes it.
                if (MenuSel == GetSelmenue(event.getX(), event.getY()))
                    DoMenue(MenuSel);
                MenuSel = -1;
            } else
                return super.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Dimming layer shown while the menu is open or moving. Any touch on it, including a move,
     * closes the menu and is consumed, so views beneath never see it.
     */
    class DarkLayout extends AbsoluteLayout {
        public DarkLayout(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0x55000000);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            CloseMenue();
            return true;
        }
    }

    /**
     * Used as BackgroundlPageLayout. Its onDraw paints the page background and also drives the
     * menu animation, advancing MenuePercent by one step per draw pass.
     */
    class FullLayout extends AbsoluteLayout {
        public FullLayout(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            DrawBg(canvas);
            if (MenueDir == 1) {
                // Opening steps by a third of the remaining distance, but at least 5. From 0 the
                // values are 33.3, 55.6, 70.4, 80.2, 86.8, then 91.8, 96.8, and then 101.8, which
                // is clamped to 100. That takes eight passes, after which the state becomes open
                // (2).
                float s = (100 - MenuePercent) / 3;
                if (s < 5) s = 5;
                MenuePercent += s;
                if (MenuePercent >= 100) {
                    MenueDir = 2;
                    MenuePercent = 100;
                }
            } else if (MenueDir == 3) {
                // Closing mirrors opening: a third of the current percent, at least 5 per pass. It
                // starts from wherever the percent is, so closing mid-opening reverses smoothly.
                float s = (MenuePercent) / 3;
                if (s < 5) s = 5;
                MenuePercent -= s;
                if (MenuePercent <= 0) {
                    // Once fully closed, the dark layer is hidden and every layer is put back at x
                    // = 0. MenueDir returns to 0, so the shifting block below is skipped on this
                    // pass.
                    DarkLayer.setVisibility(GONE);
                    // Lp is one LayoutParams object handed to the holder and dark layers as well,
                    // so after this the three layers share a single params instance. Editing one
                    // layer's params moves all of them.
                    AbsoluteLayout.LayoutParams Lp = (LayoutParams) BackgroundlPageLayout.getLayoutParams();
                    Lp.x = 0;
                    BackgroundlPageLayout.setLayoutParams(Lp);
                    HolderFullLayout.setLayoutParams(Lp);

                    final Rect BK = GetBasePageKadrNoTitle();
                    ContentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(Lp.width, Lp.height, Lp.x + BK.left, Lp.y + BK.top));
                    DarkLayer.setLayoutParams(Lp);
                    MenueDir = 0;
                    MenuePercent = 0;
                }
            }

            // While the menu is not closed, the page layers slide left by the menu's visible width
            // and the menu follows at their right edge. The dark layer moves with the page, so its
            // right edge meets the menu's left edge and the menu is never dimmed.
            if (MenueDir != 0) {
                LayoutParams Lp;
                // Example: menubg 300 px wide at 50 percent gives mw = 150. The page is drawn at x
                // = -150 and the menu at page width minus 150.
                float mw = menubg.getWidth() * (MenuePercent / 100);
                Lp = (LayoutParams) getLayoutParams();
                Lp.x = (int) -mw;
                setLayoutParams(Lp);
                HolderFullLayout.setLayoutParams(Lp);
                DarkLayer.setLayoutParams(Lp);

                final Rect BK = GetBasePageKadrNoTitle();
                // ContentLayout is positioned from scratch each pass, offset by the BK inset, so
                // it keeps its place inside the shifted page.
                ContentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(Lp.width, Lp.height, Lp.x + BK.left, Lp.y + BK.top));
                Lp = (LayoutParams) menuLayout.getLayoutParams();
                Lp.x = (int) (PageWidthI() - mw);
                menuLayout.setLayoutParams(Lp);
            }

        }
    }

    private EasyTracker easyTracker = null;

    /**
     * Set by SetPage and cleared in onStart, onRestart and onResume. Repeated taps before the next
     * page appears start only one activity.
     */
    public Boolean Locked = false;
    boolean Paused = false;
    /**
     * Static: the page most recently resumed. onRestart reads it before onResume overwrites it, to
     * tell a return from another page.
     */
    static Page ShownPage;

    Bitmap B = null;
    /**
     * Cache for GetImg, searched linearly by file name; entries are released in onDestroy.
     */
    Vector<memimage> mi;

    /**
     * Lazily filled by GetPaint; with 20 slots, valid indexes are 0 to 19.
     */
    Paint[] Paints;

    /**
     * Title index under the finger at touch-down, or -1. PreUp compares it with the index at lift.
     */
    int CurNavitem = -1;

    /**
     * Running total of heights added through AddToScroll.
     */
    float lastScrolltop = 0;

    private LinearLayout scrollLayout = null;
    Bitmap TitleBuff = null;
    int t = 0;
    /**
     * How far the menu is out, from 0 to 100, and thus how far the page layers are shifted.
     */
    float MenuePercent = 0;
    /**
     * Menu state: 0 closed, 1 opening, 2 fully open, 3 closing. FullLayout.onDraw moves it from 1
     * to 2 and from 3 to 0.
     */
    int MenueDir = 0;
    float MenueStartY = 0;
    /**
     * Menu item index pressed on the panel, -1 when none; DrawMnue highlights it.
     */
    int MenuSel = -1;
    Dialog mDialog;

    Popup DP = null;
    protected float DefPadding = 0;
    boolean isTouched = false;
    public float TitleBarHeight;

    /**
     * Page class to open from the timer thread on its next tick; onRestart fills it when unwinding
     * reaches the last page.
     */
    Class WaitActivity = null;
    int Help_Tag = 0;
    int Help_Height = 0;
    Paint TitleLine;
    String[] NavTitles;
    public AbsoluteLayout HelpFullLayout = null;
    public AbsoluteLayout ContentLayout;
    Bitmap Help_Bg = null;
    public boolean MenuSelected;
    GestureDetector gd;
    /**
     * X where the title strip ends and the menu button begins. DrawTitleBar sets it, and the touch
     * tests read it, so it is 0 until the first title bar is drawn.
     */
    float titR;
    Paint ip2;
    Paint ip1;
    Bitmap ibg1;
    Bitmap ibg2;
    /**
     * Sideways scroll of the title strip in pixels, kept at 0 or above by GenBuffre and PreScroll.
     */
    public float TitleBufferoffset;
    ScaleGestureDetector sgd;
    int TitlL;
    int TitT;
    Timer Tmr;
    AbsoluteLayout PageLayout;
    public AbsoluteLayout HolderFullLayout;
    /**
     * DataManager key of the current help overlay, saved as "1" when its button is pressed.
     */
    int heltag = 0;
    Bitmap Menue1;
    Bitmap Menue2;

    /**
     * Creates the timer only if none is running, with a 30 ms delay and period. Its task runs on
     * the Timer's own thread, which is why redraw uses postInvalidate.
     */
    public void SetupTimer() {
        if (Tmr == null) {
            Tmr = new Timer();
            Tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                    // StopTimer sets Tmr to null; a tick already under way then skips its work.
                    if (Tmr != null) {
                        if (WaitActivity != null) {
                            SetPage(WaitActivity);
                            WaitActivity = null;
                        }
                        // No redraw while paused, though a pending WaitActivity is still started.
                        if (!Paused)
                            PageLayout.postInvalidate();
                    }
                }
            }, 30, 30);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and SetupTimer builds a
     * new one.
     */
    public void StopTimer() {
        if (Tmr != null) {
            Tmr.cancel();
            Tmr = null;
        }
    }

    /**
     * Returns the intent extra, or "" when it is absent.
     */
    protected String GetS(String tit) {
        if (getIntent().hasExtra(tit))
            return getIntent().getExtras().getString(tit);
        else return "";
    }

    /**
     * Returns the intent extra, or 0 when it is absent.
     */
    protected int GetI(String tit) {
        if (getIntent().hasExtra(tit))
            return getIntent().getExtras().getInt(tit);
        else return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            isTouched = true;
        // When PreUp or Up takes the lift, the method returns before the detectors see this
        // ACTION_UP. The gesture detector then gets no SingleTapUp or Fling for that touch, and
        // isTouched stays true.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (PreUp(event.getX(), event.getY()) || Up(event.getX(), event.getY()))
                return true;
            else
                isTouched = false;
        }

        // Only multi-pointer events go to the scale detector; its listener consumes all scale
        // events and does nothing with them. The gesture detector sees every event, so that a
        // second finger cancels its long press and resets its scroll focus.
        boolean scaled = false;
        if (event.getPointerCount() > 1) {
            scaled = sgd.onTouchEvent(event);
        }

        if (gd.onTouchEvent(event) || scaled)
            return true;

        // A cancel first clears the menu-button press through PreCancel; since that returns false,
        // the Cancel hook always runs after it.
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
            if (PreCancel(event.getX(), event.getX()))
                return true;
            else Cancel();
        return super.onTouchEvent(event);
    }

    /**
     * ht is a DataManager key whose value 0 means the help has not been shown. For example, ht 3
     * loads "help_3.png". If the image is missing, the key is set to "1" so later calls skip it.
     * It adds to PageLayout, so it must run after onCreate has built it.
     */
    protected void SetupHelp(int ht) {

        heltag = ht;
        if (DataManager.GetData(this).getVali(ht) == 0) {
            Help_Bg = GetFitImage("help_" + ht + ".png");
            if (Help_Bg != null) {
                HelpFullLayout = new HelpBg(this);
                // The overlay covers the whole page and is brought to the top above the menu and
                // dark layers.
                PageLayout.addView(HelpFullLayout, new AbsoluteLayout.LayoutParams(CustomResourceManager.Getw(this), CustomResourceManager.Geth(this), 0, 0));
                HelpFullLayout.bringToFront();
            } else {
                DataManager.GetData(this).setVal(ht, "1");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the analytics screen name to the subclass's simple name and sends a start event
        // with it.
        easyTracker= EasyTracker.getInstance(this);
        easyTracker.set("&cd", getClass().getSimpleName());
        easyTracker.send(MapBuilder.createEvent("Activity_Started"  ,
                "Start"  ,
                getClass().getSimpleName()  ,
                null).build()  );

        // Runs before the first gv or page-size call below, all of which read
        // CustomResourceManager.
        CustomResourceManager.initialize(this);
        TitleLine = new Paint();

        B = null;
        CurNavitem = -1;
        lastScrolltop = 0;
        scrollLayout = null;
        mi = new Vector<memimage>();
        Paints = new Paint[20];
        MenuSelected = false;
        TitleBufferoffset = 0;
        TitleBarHeight = gv(89);
        DefPadding = gv(50);
        BackgroundlPageLayout = new FullLayout(this);
        HolderFullLayout = new AbsoluteLayout(this);
        HolderFullLayout.setBackgroundColor(Color.TRANSPARENT);
        // BK is the content rectangle under the title bar, used for ContentLayout here and in
        // every later reposition.
        final Rect BK = GetBasePageKadrNoTitle();

        BackgroundlPageLayout.layout(0, 0, PageWidthI(), PageHeightI());
        AbsoluteLayout.LayoutParams Lp = new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0);
        BackgroundlPageLayout.setLayoutParams(Lp);
        HolderFullLayout.layout(0, 0, PageWidthI(), PageHeightI());
        AbsoluteLayout.LayoutParams Ll = new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0);
        HolderFullLayout.setLayoutParams(Ll);
        BackgroundlPageLayout.setBackgroundColor(Color.TRANSPARENT);

        ContentLayout = new AbsoluteLayout(this);
        ContentLayout.setBackgroundColor(Color.TRANSPARENT);
        ContentLayout.layout(BK.left, BK.top, BK.right, BK.bottom);

        DarkLayer = new DarkLayout(this);
        DarkLayer.layout(0, 0, PageWidthI(), PageHeightI());
        AbsoluteLayout.LayoutParams Lm = new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0);
        DarkLayer.setLayoutParams(Lm);
        DarkLayer.setBackgroundColor(0x55000000);
        DarkLayer.bringToFront();
        DarkLayer.setVisibility(View.GONE);

        gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Title-bar presses are handled by PreDown before the Down hook is asked.
                if (PreDown(event.getX(), event.getY()))
                    return true;
                return Down(event.getX(), event.getY());
            }

            @Override
            public void onShowPress(MotionEvent event) {
                ShowPress(event.getX(), event.getY());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return SingleTapUp(event.getX(), event.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Either event can be null; such scrolls are consumed without reaching the hooks.
                if (e1 != null && e2 != null) {
                    if (PreScroll(e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY))
                        return true;
                    return Scroll(e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY);
                } else return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                LongPress(event.getX(), event.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // While the menu is open or moving, flings never reach the Fling hook. A rightward
                // fling faster than one twentieth of the page width per second closes it; at a
                // width of 800 the threshold is 40.
                if (e1 != null && e2 != null)
                    if (MenueDir != 0) {
                        if (velocityX > getWidth() / 20)
                            CloseMenue();
                        return true;
                    } else
                        return Fling(e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY);
                else return true;

            }
        });
        sgd = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });


        // Children are added in the order content, background, holder, dark, then menu (by
        // SetupMenue).
        PageLayout = new AbsoluteLayout(this);
        PageLayout.addView(ContentLayout, new AbsoluteLayout.LayoutParams(BK.width(), BK.height(), BK.left, BK.top));

        PageLayout.setBackgroundColor(Color.WHITE);
        PageLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0));

        PageLayout.addView(BackgroundlPageLayout, new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0));
        PageLayout.addView(HolderFullLayout, new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0));
        PageLayout.addView(DarkLayer, new AbsoluteLayout.LayoutParams(PageWidthI(), PageHeightI(), 0, 0));
        // SetupMenue adds menuLayout to PageLayout, so it must come after PageLayout is created.
        SetupMenue();
        setContentView(PageLayout);

        // After these two calls the stacking from bottom is background, holder, menu, content,
        // dark. Content draws above the holder, and the dark layer is topmost.
        ContentLayout.bringToFront();
        DarkLayer.bringToFront();

        SetupTimer();
    }

    protected boolean isTouched() {
        return false;
    }

    /**
     * Saves and restores the canvas around DrawBg so the hook cannot leave a clip or transform
     * behind.
     */
    protected void DrawContent(Canvas canvas) {
        canvas.save();

        DrawBg(canvas);
        canvas.restore();
    }

    protected void DrawBg(Canvas c) {

    }

    /**
     * The strip is generated only on the first call. Later calls with different titles keep the
     * old bitmap until ClearTitleBuffer, although NavTitles, which GetNav reads, is updated every
     * call.
     */
    public void DrawTitleBar(Canvas c, String[] Titles) {
        NavTitles = Titles;
        if (TitleBuff == null) {
            TitleBuff = GenBuffre(Titles, false);
        }
        DrawTitleBar(c, gvI(24), gvI(46), TitleBuff);
    }

    /**
     * Renders the titles as a horizontal strip. The last title is leftmost and drawn with ip2 and
     * ibg2, and title 0 is rightmost. It also sets ip1, which GetNav measures with, so it must run
     * before any GetNav call.
     */
    public Bitmap GenBuffre(String[] Titles, boolean Nightmode) {
        if (Nightmode) {
            ibg1 = GetFitImage("Nibg1.png");
            ibg2 = GetFitImage("Nibg2.png");
        } else {
            ibg1 = GetFitImage("ibg1.png");
            ibg2 = GetFitImage("ibg2.png");
        }
        ip1 = new Paint();
        ip1.setAntiAlias(true);
        ip1.setTextAlign(Paint.Align.CENTER);
        GPainterManager.FitTextH(ibg1.getHeight() * 0.8f, ip1);
        ip1.setTypeface(CustomResourceManager.GetUIFont(GetContext(), Typeface.BOLD));

        // ip2 copies ip1's size and typeface before the colors diverge, so both paints give equal
        // text widths and GetNav can measure with ip1 alone.
        ip2 = new Paint(ip1);

        ip1.setColor(0xFF000000);
        ip2.setColor(0xFFA65728);

        if (Nightmode) {
            ip1.setColor(0xFFA5A5A5);
            ip2.setColor(0xFFA65728);
        }

        // Width is arrow/2 plus each title's text width, paddings and arrow. With paddings 12,
        // arrow 30 and texts 100 and 60 wide: 15 + 142 + 102 = 259.
        float paddings = gv(12);
        float arrow = gv(30);
        float x = 0;
        float w = arrow / 2;

        for (int i = Titles.length - 1; i >= 0; i--) {
            w += GPainterManager.TextWidth(ip1, Titles[i]) + paddings + arrow;
        }

        Bitmap TitleBuffer = Bitmap.createBitmap((int) w, ibg1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(TitleBuffer);
        cc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = Titles.length - 1; i >= 0; i--) {
            Paint cp = ip1;
            Bitmap cbg = ibg1;
            if (i == Titles.length - 1) {
                cp = ip2;
                cbg = ibg2;
            }
            float tw = GPainterManager.TextWidth(cp, Titles[i]);
            // Each background segment is paddings + text + 2 arrows wide but x advances by only
            // one arrow past the text, so neighbouring segments overlap by one arrow.
            GPainterManager.DrawRect(cc, cbg,
                    gvI(33), gvI(5), gvI(5), gvI(5),
                    (int) (x), 0, (int) (paddings + tw + 2 * arrow), gvI(54));
            cc.drawText(Titles[i], x + arrow + ((paddings + tw) / 2), Cen(cp, cbg.getHeight()) + 2, cp);
            x += paddings + tw + arrow;
        }
        // In day mode the strip starts scrolled so that about gvI(600) of its right part shows.
        // Strips shorter than that get offset 0.
        if (!Nightmode) {
            TitleBufferoffset = TitleBuffer.getWidth() - gvI(600);
            if (TitleBufferoffset < 0) TitleBufferoffset = 0;
        }
        return TitleBuffer;
    }

    /**
     * f is the distance from the strip's right end, since the strip is drawn ending at titR plus
     * the offset and title 0 sits at that end. With segment widths 142 and 102, f = 150 falls past
     * 142 and returns 1.
     */
    public int GetNav(float cx, String[] Titles, float navofsett) {
        float arrow = gv(30);
        float x = 0;
        float ww;
        float f = cx + navofsett;
        float paddings = gv(12);
        int i = -1;
        for (i = 0; i < Titles.length; i++) {
            ww = GPainterManager.TextWidth(ip1, Titles[i]) + paddings + arrow;
            // Bounds are exclusive, so a point exactly on a segment border, or beyond the last
            // one, returns -1.
            if (f < x + ww && f > x)
                return i;
            x += ww;
        }
        return -1;
    }

    /**
     * Stores t and l for the touch tests, draws the bar's underline and the menu button right of
     * titR, then the clipped title strip.
     */
    public void DrawTitleBar(Canvas c, int t, int l, Bitmap TitleBuffer) {
        TitlL = l;
        TitT = t;
        TitleLine.setStrokeWidth(gv(3));
        TitleLine.setColor(0xFFADA27A);
        int W = gvI(752);
        if (Menue1 == null) {
            Menue1 = GetFitImage("mnu1.png");
            Menue2 = GetFitImage("mnu2.png");

        }

        c.drawLine(l + gv(47), t + gv(109), l + W - gv(42), t + gv(109), TitleLine);
        titR = l + W - gv(100);

        // Menue2 shows while the menu button is held, as set by PreDown and cleared by PreUp,
        // PreScroll or PreCancel.
        if (MenuSelected)
            c.drawBitmap(Menue2, titR + gv(20), t + gv(30), null);
        else
            c.drawBitmap(Menue1, titR + gv(20), t + gv(30), null);

        if (TitleBuffer != null) {
            // Clips the strip so scrolled titles cannot cover the bar's left margin or the menu
            // button. The second clip restores the full page for later drawing.
            c.clipRect(l + gv(37), t, titR, PageHeight(), Region.Op.REPLACE);
            // The strip's right end sits at titR + TitleBufferoffset and is centred vertically in
            // a gv(110) band.
            c.drawBitmap(TitleBuffer, titR - TitleBuffer.getWidth() + TitleBufferoffset, t + (gv(110) - TitleBuffer.getHeight()) / 2, null);

            c.clipRect(0, 0, PageWidth(), PageHeight(), Region.Op.REPLACE);
        }

        TitleLine.setColor(0xFFCBCBCB);
        c.drawLine(titR, t + (gv(110) - TitleBuffer.getHeight()) / 2 - gv(5), titR, t + (gv(110) - TitleBuffer.getHeight()) / 2 + gv(5) + TitleBuffer.getHeight(), TitleLine);
    }

    protected Bitmap GetFitImage(String imagename) {
        return CustomResourceManager.GetFitImage(GetContext(), imagename);
    }

    private Context GetContext() {
        return this;
    }

    /**
     * The float and int forms return the same CustomResourceManager values. gv and gvI pass every
     * layout constant in this class through GetFitf and GetFiti.
     */
    protected float PageWidth() {
        return CustomResourceManager.Getw(this);
    }

    protected float PageHeight() {
        return CustomResourceManager.Geth(this);
    }

    protected int PageWidthI() {
        return CustomResourceManager.Getw(this);
    }

    protected int PageHeightI() {
        return CustomResourceManager.Geth(this);
    }

    protected float gv(float v) {
        return CustomResourceManager.GetFitf(this, v);
    }

    protected int gvI(float v) {
        return CustomResourceManager.GetFiti(this, v);
    }

    /**
     * Default hooks: Down, Scroll, Fling and SingleTapUp report events as consumed, while Up
     * returns false so a lift still reaches the detectors.
     */
    protected void OnTouch(float x, float y, int TouchType) {
    }

    public void ScaleEnd(float scaleFactor) {

    }

    public boolean ScaleBegin(float scaleFactor) {
        return true;
    }

    public boolean Scale(float scaleFactor) {
        return true;
    }

    public boolean Fling(float Prex, float Prey, float Curx, float Cury, float dx, float dy) {
        return true;
    }

    public void LongPress(float x, float y) {
    }

    public boolean Scroll(float Prex, float Prey, float Curx, float Cury, float dx, float dy) {
        return true;
    }

    public boolean SingleTapUp(float x, float y) {
        return true;
    }

    void ShowPress(float x, float y) {
    }

    public boolean Down(float x, float y) {
        return true;
    }

    public boolean Up(float x, float y) {
        return false;
    }

    public void Cancel() {
    }

    /**
     * Starts the page only when not locked, then locks until this page is started or resumed
     * again.
     */
    protected void SetPage(Class P) {
        if (!isSwitchLocked()) {
            SwitchLockPage();
            Intent I = new Intent(this, P);
            startActivity(I);
        }
    }

    /**
     * Same margins as GetBasePageKadrNoTitle except a smaller top and right inset. Layout in this
     * class uses only the no-title rectangle.
     */
    protected Rect GetBasePageKadrFull() {
        return new Rect(gvI(57), gvI(42),
                PageWidthI() - gvI(30), PageHeightI() - gvI(41));
    }

    protected final Rect GetBasePageKadrNoTitle() {
        return new Rect(gvI(57), gvI(138),
                PageWidthI() - gvI(65), PageHeightI() - gvI(41));
    }

    /**
     * Loads a bitmap once per name and then returns the cached one; a failed load is cached as
     * well, so later calls return the same result without retrying.
     */
    public Bitmap GetImg(String s) {
        for (memimage m : mi) {
            if (m.Title.equals(s))
                return m.img;
        }
        memimage m = new memimage(s);
        mi.add(m);
        return m.img;
    }

    /**
     * B is loaded lazily here or replaced by SetNight, which picks the night or day page image.
     */
    public void DrawBasePage(Canvas c) {
        if (B == null) {
            B = GetImg("Page.jpg");
        }
        GPainterManager.DrawRect(c, B,
                gvI(56), gvI(75), gvI(75), gvI(75),
                0, 0, PageWidthI(), PageHeightI());
    }

    /**
     * Centres B on (cw, ch). The integer halving puts a 101 px wide bitmap at cw - 50.
     */
    protected void DrawCenter(Canvas c, Bitmap B, float cw, float ch) {
        c.drawBitmap(B, cw - B.getWidth() / 2, ch - B.getHeight() / 2, null);
    }

    /**
     * Scales about the centre point. A 100x60 bitmap at scale 2 centred on (200,100) fills the
     * rectangle (100,40)-(300,160).
     */
    protected void DrawCenterScaled(Canvas c, Bitmap B, float cw, float ch, float scale) {
        c.drawBitmap(B,
                new Rect(0, 0, B.getWidth(), B.getHeight()),
                new RectF(cw - (B.getWidth() / 2) * scale, ch - (B.getHeight() / 2) * scale,
                        (B.getWidth() / 2) * scale + cw, (B.getHeight() / 2) * scale + ch),
                null);
    }

    protected void DrawCenterScaled(Canvas c, Bitmap B, float cw, float ch, float scale, Paint P) {
        c.drawBitmap(B,
                new Rect(0, 0, B.getWidth(), B.getHeight()),
                new RectF(cw - (B.getWidth() / 2) * scale, ch - (B.getHeight() / 2) * scale,
                        (B.getWidth() / 2) * scale + cw, (B.getHeight() / 2) * scale + ch),
                P);
    }

    void SetupLayout() {
    }

    AbsoluteLayout DarkLayer;
    AbsoluteLayout menuLayout;
    Bitmap menubg;
    Bitmap MenuDelimiter;
    Bitmap MenuBullet;
    Paint MenuText;
    Paint MenuText2;
    float MenueitemHeight;
    String[] MenuItems;
    Paint MenuSelBg;
    private AbsoluteLayout BackgroundlPageLayout;

    /**
     * Positions V in ContentLayout's own coordinates, which start at the BK corner. Returning the
     * bottom edge lets callers stack controls by passing the result as the next y.
     */
    protected float AddControl(View V, float x, float y, float w, float h) {
        V.layout((int) x, (int) y, (int) (x + w), (int) (h + y));
        ContentLayout.addView(V, new AbsoluteLayout.LayoutParams((int) w, (int) h, (int) x, (int) y));
        V.bringToFront();
        return y + h;
    }

    /**
     * Like AddControl but in full-page coordinates. The holder is first resized to the page so a
     * control near the page edge is not cut off.
     */
    protected float AddControltoFullLayout(View V, float x, float y, float w, float h) {
        ViewGroup.LayoutParams al = HolderFullLayout.getLayoutParams();
        if (al != null) {
            al.width = PageWidthI();
            al.height = PageHeightI();
        }
        HolderFullLayout.layout(0, 0, PageWidthI(), PageHeightI());

        V.layout((int) x, (int) y, (int) (x + w), (int) (h + y));

        HolderFullLayout.addView(V, new AbsoluteLayout.LayoutParams((int) w, (int) h, (int) x, (int) y));
        V.bringToFront();
        return y + h;
    }

    protected int Cen(Paint cp, float h) {
        return (int) CustomResourceManager.Cen(cp, h);
    }

    protected String gr(int title) {
        return GetContext().getResources().getString(title);
    }

    protected String[] gar(int title) {
        return GetContext().getResources().getStringArray(title);
    }

    boolean PreScroll(float px, float py, float cx, float cy, float dx, float dy) {
        return PreScroll(px, py, cx, cy, dx, dy, TitleBuff);
    }

    /**
     * A drag that leaves the menu button, moving left of titR or below the bar, clears its pressed
     * state.
     */
    boolean PreScroll(float px, float py, float cx, float cy, float dx, float dy, Bitmap TitleBuffer) {
        if (MenuSelected)
            if (cx < titR || cy > TitlL + TitleBarHeight)
                MenuSelected = false;

        // A drag that starts and stays in the bar scrolls the strip. distanceX is previous minus
        // current x, so a rightward drag raises the offset. The strip's left end may not pass
        // gv(63): with titR 700 and width 900, the most is 63 - 700 + 900 = 263.
        if (TitleBuffer != null)
            if (py < TitlL + TitleBarHeight && cy < TitlL + TitleBarHeight) {
                TitleBufferoffset -= dx;
                if (titR - TitleBuffer.getWidth() + TitleBufferoffset > gv(63))
                    TitleBufferoffset = gv(63) - titR + TitleBuffer.getWidth();
                if (TitleBufferoffset < 0) TitleBufferoffset = 0;
                return true;
            }
        return false;
    }

    /**
     * A press in the bar right of titR arms the menu button and is consumed. Elsewhere in the bar,
     * the title under the finger is recorded without consuming, so the Down hook still runs.
     */
    boolean PreDown(float x, float y) {
        if (y < TitlL + TitleBarHeight) {
            if (x > titR) {
                MenuSelected = true;
                return true;
            }

            if (TitleBuff != null)
                CurNavitem = GetNav(titR - x, NavTitles, TitleBufferoffset);
        }
        return false;
    }

    boolean PreUp(float x, float y) {
        return PreUp(x, y, TitleBuff);
    }

    /**
     * A title navigates only if the lift lands on the same title as the press. Otherwise the press
     * is dropped. An armed menu button opens the menu on lift.
     */
    boolean PreUp(float x, float y, Bitmap TitleBuffer) {
        if (TitleBuffer != null) {
            if (TitleBuff != null) {
                if (CurNavitem != -1)
                    if (CurNavitem == GetNav(titR - x, NavTitles, TitleBufferoffset)) {
                        DoNavigation(CurNavitem);
                        CurNavitem = -1;
                        return true;
                    }
                CurNavitem = -1;
            }
            if (MenuSelected) {
                OpenMenue();
                MenuSelected = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Only clears the menu-button press; it never consumes the cancel.
     */
    boolean PreCancel(float x, float x0) {
        MenuSelected = false;
        return false;
    }

    protected Context Context() {
        return this;
    }

    /**
     * Creates each paint on first use with anti-aliasing and the italic UI font. SetupPaint then
     * adjusts it, and the same instance is returned afterwards.
     */
    protected Paint GetPaint(int index) {
        if (Paints[index] == null) {
            Paints[index] = new Paint();
            Paints[index].setAntiAlias(true);
            Paints[index].setTypeface(CustomResourceManager.GetUIFont(GetContext(), Typeface.ITALIC));
            SetupPaint(index, Paints[index]);
        }
        return Paints[index];
    }

    protected void SetupPaint(int i, Paint P) {

    }

    /**
     * Drops the strip so the next DrawTitleBar regenerates it from the titles given then, starting
     * unscrolled.
     */
    public void ClearTitleBuffer() {
        TitleBuff = null;
        TitleBufferoffset = 0;
    }

    protected void SetLsOrientation(boolean Landscaped) {
    }

    void PageChanged() {
        SetupLayout();
    }

    public Activity Activity() {
        return (Activity) Context();
    }

    protected void ChnageOrientation(final int newor) {
    }

    public void EndPage() {
    }

    /**
     * Creates the scroll area on first use. V takes the full content width, and the running height
     * is advanced by h.
     */
    public void AddToScroll(View V, float h) {
        final Rect BK = GetBasePageKadrNoTitle();
        V.setLayoutParams(new ViewGroup.LayoutParams(BK.width(), (int) h));
        if (scrollLayout == null)
            GetScrollable();
        V.layout(0, (int) lastScrolltop, BK.width(), (int) (lastScrolltop + h));
        lastScrolltop += h;

        scrollLayout.addView(V);
    }

    /**
     * Elements get the content width minus DefPadding on both sides, matching the padding
     * GetScrollable sets on the inner layout.
     */
    public void AddToScroll(PageElement Pe) {
        float h = Pe.getAffectiveHeight();
        final Rect BK = GetBasePageKadrNoTitle();
        Pe.setLayoutParams(new ViewGroup.LayoutParams(BK.width() - (int) (DefPadding * 2), (int) h));
        if (scrollLayout == null) GetScrollable();
        Pe.layout((int) DefPadding, (int) lastScrolltop, BK.width() - (int) DefPadding, (int) (lastScrolltop + h));
        lastScrolltop += h;
        scrollLayout.addView(Pe);
    }

    public LinearLayout GetScrollContainer() {
        if (scrollLayout == null) GetScrollable();
        return scrollLayout;
    }

    /**
     * Adds an empty transparent gap of gv(20) height.
     */
    public void AddToScroll() {
        LinearLayout L = new LinearLayout(Context());
        L.setBackgroundColor(Color.TRANSPARENT);
        float h = gv(20);
        AddToScroll(L, h);
    }

    /**
     * Puts a ScrollView over the content rectangle inside the full-page holder, with a vertical
     * LinearLayout as its one child. Scroll content is therefore not a child of ContentLayout.
     */
    private LinearLayout GetScrollable() {
        ScrollView sv = new ScrollView(this);
        sv.setBackgroundColor(Color.TRANSPARENT);
        final Rect BK = GetBasePageKadrNoTitle();
        sv.layout(BK.left, BK.top, BK.right, BK.bottom);

        HolderFullLayout.addView(sv, new AbsoluteLayout.LayoutParams(BK.width(), BK.height(), BK.left, BK.top));

        scrollLayout = new LinearLayout(Context());
        scrollLayout.layout(0, 0, BK.width(), BK.height());
        scrollLayout.setBackgroundColor(Color.TRANSPARENT);
        scrollLayout.setPadding((int) DefPadding, 0, (int) DefPadding, 0);
        sv.addView(scrollLayout);
        sv.bringToFront();
        scrollLayout.bringToFront();
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.setGravity(Gravity.TOP);

        return scrollLayout;
    }

    protected DataManager GetDb() {
        return DataManager.GetData(Context());
    }

    protected void ReturnedToPage(Page CurrentPage) {
    }

    protected void Post(Runnable R) {
        runOnUiThread(R);
    }

    public void SetNight(boolean night) {
        if (night)
            B = GetImg("NightPage.jpg");
        else
            B = GetImg("Page.jpg");
    }

    /**
     * Returning true keeps onBackPressed from closing the page.
     */
    protected boolean DoBack() {
        return false;
    }

    protected Intent GetIntent(Class aClass) {
        return new Intent(this, aClass);
    }

    /**
     * Back closes the menu first whenever it is not fully closed.
     */
    @Override
    public void onBackPressed() {
        if (MenueDir != 0)
            CloseMenue();
        else if (!DoBack())
            super.onBackPressed();
    }

    /**
     * Shows P in a translucent, full-page dialog. While another dialog is open the request is
     * ignored, and P is not shown. DP remembers the popup so closedialog can close it.
     */
    protected void ShowPopup(Popup P) {
        if (mDialog == null) {
            mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int h = CustomResourceManager.Geth(this);
            int w = CustomResourceManager.Getw(this);
            mDialog.setContentView(P);

            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.height = h;
            params.width = w;
            mDialog.getWindow().setGravity(Gravity.CENTER);
            mDialog.getWindow().setAttributes(params);
            mDialog.setCancelable(P.Cancelable);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    closedialog();
                }
            });

            DP = P;
            mDialog.show();
        }
    }

    protected int getWidth() {
        return CustomResourceManager.Getw(this);
    }

    protected int getHeight() {
        return CustomResourceManager.Geth(this);
    }

    protected void ShowMessage(String Title, String Mesage) {
        ShowMessage(Title, Mesage, new String[]{"تایید"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closedialog();
            }
        });
    }

    /**
     * Builds a popup with a text block above a row of buttons. Each button runs ocl, if given, and
     * then closes the dialog; tag holds the button's index.
     */
    protected void ShowMessage(String Title, String Mesage, String[] ButtonsTitle, final View.OnClickListener ocl) {
        // The integer division truncates first: a width of 1080 gives 10 * 85 = 850, not 918.
        int w = getWidth() / 100 * 85;
        int h = getHeight() / 100 * 85;
        TextDisplayer Td = new TextDisplayer(this, w, Mesage);
        Button[] Bts = new Button[ButtonsTitle.length];
        for (int i = 0; i < ButtonsTitle.length; i++) {
            Button Bt = new Button(this, ButtonsTitle[i], null, new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    if (ocl != null)
                        ocl.onClick(b);
                    closedialog();
                }
            }, true);
            Bt.tag = i;
            Bts[i] = Bt;
        }
        // Text height is capped so text plus one row of buttons fits within h, taking the button
        // height from the first button.
        int Buttons = (int) Bts[0].getAffectiveHeight();
        int tbh = (int) Td.GetpageHeight();
        if (tbh + Buttons > h) tbh = h - Buttons;
        int h1 = tbh + Buttons;
        Popup P = new Popup(this, w, h1, Title, true, false, false, this);
        P.Container.addView(Td, new AbsoluteLayout.LayoutParams(w, tbh, 0, 0));
        int btw = 0;
        for (int i = 0; i < Bts.length; i++)
            btw += Bts[i].Width;
        float rem;
        // Several buttons keep a w/20 margin at each end and share the remaining gap. With w 850,
        // margin 42 and two 200 px buttons, rem is 366, giving x positions 42 and 608.
        if (Bts.length > 1) {
            float x;
            float paddings = w / 20;
            rem = (w - (2 * paddings) - btw) / (Bts.length - 1);
            x = paddings;
            for (int i = 0; i < Bts.length; i++) {
                P.Container.addView(Bts[i], new AbsoluteLayout.LayoutParams((int) Bts[i].Width, Buttons, (int) x, tbh));
                x += Bts[i].Width + rem;
            }
        } else {
            // A single button is centred: (850 - 200) / 2 = 325.
            rem = (w - btw) / 2;
            P.Container.addView(Bts[0], new AbsoluteLayout.LayoutParams(btw, Buttons, (int) rem, tbh));
        }
        P.Cancelable = true;
        ShowPopup(P);
    }

    /**
     * Clearing mDialog is what lets ShowPopup open the next dialog.
     */
    public void closedialog() {

        if (mDialog != null)
            mDialog.dismiss();
        DP.Close();
        mDialog = null;

    }

    protected void ShowToast(String m) {
        Toast.makeText(this, m, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        // Coming back to the page releases the SetPage lock and resumes redraws.
        Locked = false;
        Paused = false;
        super.onStart();
        easyTracker.activityStart(this);
    }

    @Override
    protected void onStop() {
        // Stops timer redraws while the page is not visible.
        Paused = true;
        super.onStop();
        easyTracker.activityStop(this);
    }

    @Override
    protected void onRestart() {
        Locked = false;
        // A pending propagation unwinds the back stack until the target page (or the root page) is reached
        if (AlvefenBooks.ProPagation != null) {
            // This page is the propagation target, so unwinding ends here and the page stays.
            if (getClass() == AlvefenBooks.ProPagation) {
                AlvefenBooks.ProPagation = null;
            } else {
                try {
                    ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
                    // This page is alone in its task, so there is nothing left to finish. The
                    // target is handed to WaitActivity, and the timer started in onResume opens
                    // it.
                    if (taskList.get(0).numActivities == 1 &&
                            taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                        WaitActivity = AlvefenBooks.ProPagation;
                        AlvefenBooks.ProPagation = null;
                        super.onRestart();
                        return;
                    } else {
                        // MainPage also stops the unwinding and opens the target itself instead of
                        // finishing.
                        if (getClass() == MainPage.class) {
                            WaitActivity = AlvefenBooks.ProPagation;
                            AlvefenBooks.ProPagation = null;
                            super.onRestart();
                            return;
                        }

                    }
                }catch (Exception ex){
                }
                // Any other page, including one whose task lookup threw, finishes so the page
                // beneath restarts and repeats this check.
                finish();
            }
        }
        Paused = false;
        // ShownPage still refers to the page that was resumed last, so a different value means
        // this page is being returned to from it.
        if (ShownPage != null && ShownPage != this)
            ReturnedToPage(ShownPage);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Locked = false;
        Paused = false;
        // Recorded before onRestart of the next page reads it.
        ShownPage = this;
        SetupTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Paused = true;
        StopTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Paused = true;
        super.onDestroy();
        // The timer is stopped and every view, bitmap and paint reference is dropped; the memimage
        // entries are emptied before the list is cleared.
        StopTimer();
        menuLayout = null;
        B = null;
        Paints = null;

        DarkLayer = null;
        gd = null;
        sgd = null;
        PageLayout = null;
        ContentLayout = null;

        Menue1 = null;
        Menue2 = null;

        TitleLine = null;
        TitleBuff = null;
        NavTitles = null;

        ip1 = null;
        ip2 = null;
        ibg1 = null;
        ibg2 = null;
        if (mi != null) {

            for (memimage m : mi)
                m.Destroy();
            mi.clear();
        }
        mi = null;
        mDialog = null;
        menubg = null;
        MenuDelimiter = null;
        MenuBullet = null;
        MenuText = null;
        MenuText2 = null;
        MenuSelBg = null;
        MenuItems = null;
        DP = null;
        BackgroundlPageLayout = null;
        HolderFullLayout = null;
        WaitActivity = null;
        System.gc();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the opening animation from 0 and shows the dark layer, but not while a dialog is
     * open.
     */
    public void OpenMenue() {
        if (mDialog == null) {
            MenuePercent = 0;
            MenueDir = 1;
            DarkLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        switch (KeyCode) {

            // The menu key toggles: it opens when fully closed and otherwise starts closing.
            case KeyEvent.KEYCODE_MENU:
                if (MenueDir == 0)
                    OpenMenue();
                else CloseMenue();
                return true;
            default:
                return super.onKeyDown(KeyCode, event);
        }
    }


    /**
     * Only switches to the closing state; FullLayout.onDraw finishes the work on later passes.
     */
    public void CloseMenue() {
        MenueDir = 3;
    }

    public void SetupMenue() {
        // Parks the menu at x = page width, just off the right edge, with the width of its
        // background image.
        menubg = CustomResourceManager.GetFitImage(this, "menubg.png");
        menuLayout = new MenueLayout(this);
        PageLayout.addView(menuLayout, new AbsoluteLayout.LayoutParams(menubg.getWidth(), PageHeightI(), PageWidthI(), 0));

        MenuDelimiter = CustomResourceManager.GetFitImage(this, "menudel.png");
        MenuBullet = CustomResourceManager.GetFitImage(this, "menubullet.png");
        MenueStartY = CustomResourceManager.GetFitf(this, 352);
        MenueitemHeight = CustomResourceManager.GetFitf(this, 97);

        MenuText = new Paint();
        MenuText.setAntiAlias(true);
        MenuText.setTypeface(CustomResourceManager.GetUIFont(this, Typeface.ITALIC));
        MenuText.setTextAlign(Paint.Align.RIGHT);
        MenuItems = getResources().getStringArray(R.array.MenuItems);


        // Items are shrunk to fit the page. If GetFitf gave 352 and 97 with 7 items on a page 1000
        // high, then 352 + 679 > 1000, so each item becomes 648 / 7, about 92.6.
        float toth = MenuItems.length * MenueitemHeight;
        if (MenueStartY + toth > CustomResourceManager.Geth(this)) {
            float r = CustomResourceManager.Geth(this) - MenueStartY;
            MenueitemHeight = r / MenuItems.length;
        }
        // Text height is fitted to 65 percent of the final item height, so it runs after the
        // shrink above.
        GPainterManager.FitTextH(MenueitemHeight * 0.65f, MenuText);
        MenuText2 = new Paint(MenuText);
        MenuText2.setColor(AppSettings.MenueSelTextColor);
        MenuText.setColor(AppSettings.MenueTextColor);


        MenuSelBg = new Paint();
        MenuSelBg.setColor(AppSettings.MenueSelBg);
        MenuSelBg.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws in the panel's own coordinates: a delimiter above each item and one after the last.
     * Text is right-aligned just left of the bullet, and the pressed item gets a background band
     * and the second text paint.
     */
    private void DrawMnue(Canvas c) {
        float l = 0;
        c.drawBitmap(menubg, l, 0, null);
        float r = l + menubg.getWidth();
        float y = MenueStartY;
        int dl = (menubg.getWidth() - MenuDelimiter.getWidth()) / 2;
        for (int i = 0; i < MenuItems.length; i++) {
            c.drawBitmap(MenuDelimiter, dl + l, y, null);

            if (MenuSel == i) {
                c.drawRect(l + CustomResourceManager.GetFiti(this, 20), y + MenuDelimiter.getHeight() - 1, r, y + MenueitemHeight - 1, MenuSelBg);
                c.drawText(MenuItems[i], r - MenuBullet.getWidth(), y + CustomResourceManager.Cen(MenuText, MenueitemHeight), MenuText2);
            } else
                c.drawText(MenuItems[i], r - MenuBullet.getWidth(), y + CustomResourceManager.Cen(MenuText, MenueitemHeight), MenuText);

            c.drawBitmap(MenuBullet, r - MenuBullet.getWidth(), y + (MenueitemHeight - MenuBullet.getHeight()) / 2, null);
            y += MenueitemHeight;
        }
        c.drawBitmap(MenuDelimiter, dl + l, y, null);
    }

    /**
     * Accepts touches only when the menu is fully out. It returns the band index for y, with
     * exclusive borders, or -1.
     */
    private int GetSelmenue(float x, float y) {
        if (MenuePercent != 100) return -1;
        if (y < MenueStartY) return -1;
        float l = 0;
        if (x < l) return -1;

        float cy = MenueStartY;

        for (int i = 0; i < MenuItems.length; i++) {
            if (y > cy && y < cy + MenueitemHeight)
                return i;
            cy += MenueitemHeight;
        }
        return -1;
    }

    /**
     * Index i must match the i-th entry of R.array.MenuItems that DrawMnue shows. An item for the
     * current page's own type opens nothing, and the menu closes in every case.
     */
    private void DoMenue(int mi) {
        if (mi == 1) {
            if (!(this instanceof Search)) {
                SetPage(Search.class);
            }
        } else if (mi == 0) {
            if (!(this instanceof booktree)) {
                SetPage(booktree.class);
            }
        } else if (mi == 2) {
            if (!(this instanceof Messages)) {
                SetPage(Messages.class);
            }
        } else if (mi == 3) {
            if (!(this instanceof Setting)) {
                SetPage(Setting.class);
            }
        } else if (mi == 4) {
            if (!(this instanceof Notes)) {
                SetPage(Notes.class);
            }
        } else if (mi == 5) {
            if (!(this instanceof Favorites)) {
                SetPage(Favorites.class);
            }
        } else if (mi == 6) {
            if (!(this instanceof About)) {
                SetPage(About.class);
            }
        }
        CloseMenue();
    }

    /**
     * Title 0, the rightmost in the strip, unwinds to MainPage; other titles do nothing here.
     */
    protected void DoNavigation(int v) {
        if (v == 0) {
            Propagate(MainPage.class);
        }
    }

    /**
     * Stores the target and finishes. Each page's onRestart then either stops at the target or
     * finishes in turn.
     */
    protected void Propagate(Class C) {
        AlvefenBooks.ProPagation = C;
        finish();
    }

    /**
     * Schedules a one-shot RTC_WAKEUP alarm 10 ms ahead that sends an intent for c as a broadcast
     * with request code 1.
     */
    private void StartPending(Class c) {
        Intent intent = new Intent(this, c);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10, pendingIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // W and H are reset before BK and the page sizes below are read, so all the resizing reads
        // them after the reset.
        CustomResourceManager.W = -1;
        CustomResourceManager.H = -1;
        final Rect BK = GetBasePageKadrNoTitle();
        AbsoluteLayout.LayoutParams L = (AbsoluteLayout.LayoutParams) BackgroundlPageLayout.getLayoutParams();
        L.width = PageWidthI();
        L.height = PageHeightI();
        BackgroundlPageLayout.setLayoutParams(L);

        L = (AbsoluteLayout.LayoutParams) HolderFullLayout.getLayoutParams();
        L.width = PageWidthI();
        L.height = PageHeightI();
        HolderFullLayout.setLayoutParams(L);

        L = (AbsoluteLayout.LayoutParams) DarkLayer.getLayoutParams();
        L.width = PageWidthI();
        L.height = PageHeightI();
        DarkLayer.setLayoutParams(L);


        L = (AbsoluteLayout.LayoutParams) ContentLayout.getLayoutParams();
        L.width = BK.width();
        L.height = BK.height();
        L.x = BK.left;
        L.y = BK.top;
        ContentLayout.setLayoutParams(L);

        // The menu is parked off the right edge again at the new page width.
        L = (AbsoluteLayout.LayoutParams) menuLayout.getLayoutParams();
        L.width = menubg.getWidth();
        L.height = PageHeightI();
        L.x = PageWidthI();
        L.y = 0;
        menuLayout.setLayoutParams(L);

        ChnageOrientation(newConfig.orientation);
    }

    public boolean isSwitchLocked() {
        return Locked;
    }

    public void SwitchLockPage() {
        Locked = true;
    }

    /**
     * One-time help overlay. It dims the page, draws the help image at the top left and places a
     * button under it. The button hides the overlay and saves "1" under heltag so the help is not
     * shown again.
     */
    class HelpBg extends AbsoluteLayout {
        public HelpBg(Context c) {
            super(c);
            setBackgroundColor(Color.TRANSPARENT);
            Button B = new Button(Context(), "تایید", GetFitImage("check.png"), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    HelpFullLayout.setVisibility(GONE);
                    DataManager.GetData(Page.this).setVal(heltag, "1");
                }
            }, true);
            // The button goes 25 units below the image but is pulled up to stay on screen. With a
            // page 1000 high, an image 900 high and a button 100 high, 925 + 100 > 1000, so it
            // moves to 900.
            float ht = Help_Bg.getHeight() + gvI(25);
            if (B.getAffectiveHeight() + ht > CustomResourceManager.Geth(GetContext()))
                ht = CustomResourceManager.Geth(GetContext()) - B.getAffectiveHeight();
            addView(B,
                    new LayoutParams(CustomResourceManager.Getw(GetContext()), (int) B.getAffectiveHeight(),
                            0, (int) ht));
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawColor(0xAA000000);
            c.drawBitmap(Help_Bg, 0, 0, null);
        }

        /**
         * Swallows every touch so the page beneath cannot be used until the button is pressed.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * One GetImg cache entry: the file name and the bitmap loaded for it when the entry is
     * created.
     */
    class memimage {
        public Bitmap img;
        String Title;

        public memimage(String Title) {
            this.Title = Title;
            img = CustomResourceManager.GetFitImage(Page.this, this.Title);
        }

        private void Destroy() {
            Title = null;
            img = null;
        }
    }
}
