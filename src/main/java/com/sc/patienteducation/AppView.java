/*
 * Runs a full-screen dental education browser on a SurfaceView: a splash, a disclaimer, a
 * swipeable carousel of five main topics, a carousel of subtopics, and a vertically scrolling list
 * of videos. appState selects the screen (-2 splash, -1 disclaimer, 0 main, 1 subtopics, 2 video
 * list). doUpdate advances counters, scroll physics and animations on each call, and doDraw paints
 * whatever those fields describe. Taps are read through a GestureDetector, while swipes come
 * straight from onTouchEvent and set scroll velocities. A row without a local video is fetched on
 * a background thread into external storage, and that thread shares dlProgress, isDownloading and
 * fileExists with the drawing code before handing the finished file to MainActivity for playback.
 */
package com.sc.patienteducation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Debug;
import android.os.Environment;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pg.dentaledtwo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * Implements SurfaceHolder.Callback so that surface creation and destruction start and pause the
 * render thread.
 */
public class AppView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Created on the first surfaceCreated and reused for the rest of the view's life.
	 */
	private AppThread myThread=null;
	float deviceDensity=1;
	/**
	 * Reference layout size that all coordinates are written against; the constructor doubles both
	 * values on devices with density above 1.
	 */
	float refWidth=1024,refHeight=768;
	/**
	 * Chosen in the constructor: on a 1280x720 screen at density 1, the width ratio is 1.25 and
	 * the height ratio is 0.9375, so the layout follows height (0).
	 */
	short followWidth=1;	// 1 is follow width, 0 is follow height
	/**
	 * Index into backBtn; set to 1 when the back button is tapped and cleared on ACTION_UP, so the
	 * other image shows only while the finger is down.
	 */
	short backOn=0;
	/**
	 * After setMenuOn exactly one entry is true, and that button is drawn with its second image.
	 */
	boolean menuOn[]={true,false,false};
	/**
	 * Sizes in reference units; setPaintSize converts them to pixels.
	 */
	final short headerSize=70,vidlistSize=38,vidTextSize=20, nameSize=50;
	int grayishBlue= Color.rgb(0,78,149);
	int gray=Color.rgb(200,200,200);
	int white=Color.rgb(255,255,255);
	int black=Color.rgb(0,0,0);
	/**
	 * scrollOffsetX rests between -scrollWidth and 0; scrollVelX is added a fifth at a time and
	 * decays in updateScroll.
	 */
	int scrollOffsetX=0,scrollWidth=0,scrollVelX=0;
	boolean hitEnds=false;
	/**
	 * Distance scrolled past an end, which updateScroll halves back on each call.
	 */
	int endsOffset=0;
	/**
	 * Horizontal centre of the area right of the panel, and half that area's width;
	 * cappedPercentFromCenter uses both to enlarge cards near the centre.
	 */
	int scrollCenterPoint=0,scrollRange=0;
	/**
	 * Number of cards in the current carousel: 5 on the main screen, or the count set in
	 * loadSubSection.
	 */
	short scrollElementNum=0;
	/**
	 * Indices into the [section][subtopic] tables below; -1 means nothing is chosen yet.
	 */
	short selMain=-1,selSub=-1;
	/**
	 * While panVideo is true, doUpdate slides currVideoX toward videoX.
	 */
	boolean panVideo=false;
	int videoX=0,currVideoX=0;
	/**
	 * The row list is drawn only once the slide-in has finished.
	 */
	boolean showVideoList=false;
	/**
	 * Download percentage, written by the download thread and read by doDraw.
	 */
	float dlProgress=0;
	/**
	 * Card labels indexed [selMain][card]; '|' splits a label into lines for drawCustomText, and
	 * the leading spaces shift each line right because the text is drawn from the card's left
	 * edge.
	 */
	final String subTitles[][]={{"           PLAQUE","           CAVITIES","           TARTAR",
									"    GUM PROBLEMS","        SENSITIVITY","          EROSION",
									"           STAINS","         HALITOSIS"},
									{"           MOUTH","            TEETH","","","","","",""},
									{"     PERIODONTICS","   ORTHODONTICS","       PAEDIATRIC|         DENTISTRY",
									 " PROSTHODONTICS","     ENDODONTICS"
									 ,"             ORAL |    MAXILLOFACIAL |          SURGERY","",""},
									{"         IMPLANT|       DENTISTRY","","","","","","",""},
									{"           TOOTH|       WHITENING","","","","","","",""}};
	/**
	 * Header shown above the video list, indexed like subTitles.
	 */
	final String vidSectionHeaders[][]={{"PLAQUE","CAVITIES","TARTAR",
		"GUM PROBLEMS","SENSITIVITY","EROSION",
		"STAINS","HALITOSIS"},
		{"MOUTH","TEETH","","","","","",""},
		{"PERIODONTICS","ORTHODONTICS","PAEDIATRIC |DENTISTRY",
		"PROSTHODONTICS","ENDODONTICS"
		,"ORAL|MAXILLOFACIAL|SURGERY","",""},
		{"IMPLANT|DENTISTRY","","","","","","",""},
		{"TOOTH|WHITENING","","","","","","",""}};
	/**
	 * Row titles indexed [section][subtopic][row], with 11 rows per subtopic; an empty title means
	 * no row, so it is skipped when counting or drawing rows.
	 */
	final String subVids[][][]={{{"What is Plaque?","Plaque Formation","Disclosing Plaque","Plaque Prevention","","","","","","",""},
						{"Formation of cavities","Coronal and root caries","Prevention of cavities","","","","","","","",""},
						{"Formation of tartar","Supragingival and subgingival |Calculus","Prevention of tartar","","","","","","","",""},
						{"Gingivitis","Prevention of gingivitis","Periodontitis","Diagnosis of periodontitis","Treating of periodontitis","Prevention of periodontitis","","","","",""},
						{"What causes sensitivity?","Treating sensitivity","","","","","","","","",""},
						{"Causes of dental erosion","Dental erosion explained","Prevention of dental erosion","","","","","","","",""},
						{"Types of stains","Extrinsic stains","Intrinsic stains","Prevention of extrinsic stains","","","","","","",""},
						{"What is halitosis?","How to prevent halitosis?","","","","","","","","",""}},
						{{"Jaws","Hard and Soft Palate","Uvula, Tonsils and Tongue","","","","","","","",""},
						{"Adult and baby teeth","Incisors","Canine","Pre-molars and molars","Tooth components","Dentine","Pulp","Cementum","Periodontium","Gingival Sulcus","Interdental papilla"},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""}},
						{{"Periodontics","","","","","","","","","",""},
							{"Orthodontics","","","","","","","","","",""},
							{"Paediatric Dentistry","","","","","","","","","",""},
							{"Prosthodontics","","","","","","","","","",""},
							{"Endodontics","","","","","","","","","",""},
							{"Oral Maxillofacial Surgery","","","","","","","","","",""},
							{"","","","","","","","","","",""},
							{"","","","","","","","","","",""}},
						{{"What are dental implants","Limitations of implants","Implant placement","Change of surgical procedure","Healing of implants","Maintenance of implants","Peri-implantitis","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""}},
						{{"Tooth Whitening","Why are my teeth not white","How do tooth whitening|materials work","Do's and don'ts of tooth|whitening","Tooth whitening at home","Tooth whitening at the dental|office","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""}}};
	/**
	 * Base file names sharing the subVids indexing; ".mp4" is appended for both the download URL
	 * and the local file, and an empty name makes a tapped row do nothing.
	 */
	final String subVidURL[][][]={{{"plaquepartonesub","plaqueparttwosub","plaquepartthreesub","plaquepartfoursub","","","","","","",""},
						{"cavitiespartonesub","cavitiesparttwosub","cavitiespartthreesub","","","","","","","",""},
						{"tartarpartonesub","tartarparttwosub","tartarpartthreesub","","","","","","","",""},
						{"gumproblemspartonesub","gumproblemsparttwosub","gumproblemspartthreesub","gumproblemspartfoursub","gumproblemspartfivesub","gumproblemspartsixsub","","","","",""},
						{"sensitivitypartonesub","sensitivityparttwosub","","","","","","","","",""},
						{"erosionpartonesub","erosionparttwosub","erosionpartthreesub","","","","","","","",""},
						{"stainingpartonesub","stainingparttwosub","stainingpartthreesub","stainingpartfoursub","","","","","","",""},
						{"badbreathpartone","badbreathparttwo","","","","","","","","",""}},
						{{"mouthpartonesub","mouthparttwosub","mouthpartthreesub","","","","","","","",""},
						{"teethpartonesub","teethparttwosub","teethpartthreesub","teethpartfoursub","teethpartfivesub","teethpartsevensub","teethparteightsub","teethpartninesub","teethparttensub","teethpartelevensub","teethparttwelvesub"},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
							},
						{{"specpartonesub","","","","","","","","","",""},
							{"specparttwosub","","","","","","","","","",""},
							{"specpartthreesub","","","","","","","","","",""},
							{"specpartfoursub","","","","","","","","","",""},
							{"specpartfivesub","","","","","","","","","",""},
							{"specpartsixsub","","","","","","","","","",""},
							{"","","","","","","","","","",""},
							{"","","","","","","","","","",""},
								},
						{{"implantspartonesub","implantsparttwosub","implantspartthreesub","implantspartfoursub","implantspartfivesub","implantspartsixsub","implantspartsevensub","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""}
							},
						{{"whiteningpartonesub","whiteningparttwosub","whiteningpartthreesub","whiteningpartfoursub","whiteningpartfivesub","whiteningpartsixsub","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""},
						{"","","","","","","","","","",""}
							}};
	
	/**
	 * Per-row download state read by the tap handler and doDraw: 0 not on storage, 1 present, 2
	 * being downloaded.
	 */
	short fileExists[][][]={{new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11]},
							{new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11]},
							{new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11]},
							{new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11]},
							{new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11],new short[11]}};
	
	/**
	 * Base name of the file the next download thread will fetch; set just before downloadThread is
	 * called.
	 */
	String pathToDownload="";
	/**
	 * Keeps downloads to one at a time; while it is true, a tap on another missing row shows
	 * showWaitAlert instead.
	 */
	boolean isDownloading=false;
	int scrollOffsetY=0,scrollVelY=0;
	boolean hitEndsV=false;
	int endsOffsetY=0;
	/**
	 * Distance the video list can scroll up; 0 when every row fits.
	 */
	int scrollHeight=0;
	
	/**
	 * Frames since the help tutorial started; doUpdate drives the tutorial script from it.
	 */
	int tutCount=0;
	int saverCount=0;
	/**
	 * saverCount counts frames since the last touch; once it passes maxSaverCount on a content
	 * screen, MainActivity's player is pushed with an empty path.
	 */
	final int maxSaverCount=3600;
	Context myContext;
	int deviceWidth,deviceHeight;
	Resources res;
	Paint mBitmapPaint;
	Bitmap bg,panel, splash,disclaimer;
	Bitmap menuBtns[][];
	Bitmap backBtn[];
	Rect menuBtnFrames[];
	Rect backBtnFrame,fullFrame;
	// mainimages are : common problems,dental anatomy basics,dental specialties,implants,tooth whitening
	Bitmap mainImages[];
	/**
	 * While true, taps are ignored and doUpdate plays the scripted tutorial.
	 */
	boolean tutOn=false;
	Bitmap tutImg[];
	Bitmap subBg,vidBg,vidBar,dl,play;
	MediaPlayer mp;
	Typeface midGotham,bookGotham;
	Paint headerPaint,videoPaint;
	/**
	 * Taps inside this rectangle are swallowed: neither the menu nor the screen handlers see them.
	 */
	Rect screensaverRect;
	GestureDetector gestureDetector;
	short appState;
	/**
	 * Frames spent on the splash; after 100 the view moves to the disclaimer.
	 */
	short splashCounter;
	
	/**
	 * Logs native and Java heap sizes in megabytes (bytes divided by 1048576) with two decimals;
	 * the Java figures are whole megabytes, because the long division happens before formatting.
	 */
	static public void logHeap() {
		double allocated = Debug.getNativeHeapAllocatedSize()/1048576.0;
		 double available = Debug.getNativeHeapSize()/1048576.0;
		 double free = Debug.getNativeHeapFreeSize()/1048576.0;
		 DecimalFormat df = new DecimalFormat();
		 df.setMaximumFractionDigits(2);
		 df.setMinimumFractionDigits(2);
		 Log.d("memory", "debug. =================================");
		 Log.d("memory", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		 Log.d("memory", "debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory()/1048576L) + "MB of " + df.format(Runtime.getRuntime().maxMemory()/1048576L) + "MB (" + df.format(Runtime.getRuntime().freeMemory()/1048576L) +"MB free)");
	}
	/**
	 * The order of setup matters: refWidth/refHeight and followWidth must be final before any
	 * scaled image is loaded, and res and mBitmapPaint must exist before the image helpers decode
	 * or draw.
	 */
	AppView(Context context,int width, int height,float density) {
		super(context);
		myContext=context;
		getHolder().addCallback(this);
		setFocusable(true);
		deviceDensity=density;
		// The doubled reference is matched by getScaledX/Y doubling their inputs, so all layout
		// numbers stay in 1024x768 units.
		if (deviceDensity>1) {
			refWidth*=2;
			refHeight*=2;
		}
		deviceWidth=width;deviceHeight=height;
		float scaleWidth=deviceWidth/refWidth,scaleHeight=deviceHeight/refHeight;
		if (scaleWidth>scaleHeight)
			followWidth=0;
		// Marks as present (1) any video already on storage, so its row shows a play icon instead
		// of a download icon.
		checkFilesExist();
		res=context.getResources();
		// Bitmap filtering smooths the scaling done inside getScaledImage and
		// getScaledImageToSize.
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Full-screen images are scaled to cover the whole screen and centre-cropped.
		bg=getScaledImageToSize(R.drawable.bg,deviceWidth,deviceHeight);
		panel=getScaledImage(R.drawable.panel);
		splash=getScaledImageToSize(R.drawable.splash,deviceWidth,deviceHeight);
		disclaimer=getScaledImageToSize(R.drawable.disclaimer,deviceWidth,deviceHeight);
		
		// Column 0 is the normal button image and column 1 the highlighted one, which doDraw uses
		// when menuOn is set.
		menuBtns=new Bitmap[3][2];
		menuBtns[0][0]=getScaledImage(R.drawable.home_0);
		menuBtns[1][0]=getScaledImage(R.drawable.product_0);
		menuBtns[2][0]=getScaledImage(R.drawable.help_0);
		
		menuBtns[0][1]=getScaledImage(R.drawable.home_1);
		menuBtns[1][1]=getScaledImage(R.drawable.product_1);
		menuBtns[2][1]=getScaledImage(R.drawable.help_1);
		
		// backOn picks the image: index 0 normally and index 1 while the button is held.
		backBtn=new Bitmap[2];
		backBtn[0]=getScaledImage(R.drawable.back_btn_1);
		backBtn[1]=getScaledImage(R.drawable.back_btn_0);
		logHeap();
		menuBtnFrames=new Rect[3];
		// Buttons sit on the left edge at reference y 169, 280 and 391, each as tall as its image.
		for (short i=0;i<3;i++) {
			menuBtnFrames[i]=new Rect(0,getScaledY(i*111+169),menuBtns[i][0].getWidth(),getScaledY(i*111+169)+menuBtns[i][0].getHeight());
		}
		// Bottom-right corner, inset 10 reference units from the right and 15 from the bottom;
		// right equals left plus the image width.
		backBtnFrame=new Rect(deviceWidth-backBtn[0].getWidth()-getScaledX(10),deviceHeight-getScaledY(15)-backBtn[0].getHeight(),deviceWidth-backBtn[0].getWidth()-getScaledX(10)+backBtn[0].getWidth(),deviceHeight-getScaledY(15));
		fullFrame=new Rect(0,0,deviceWidth,deviceHeight);
		mainImages=new Bitmap[5];
		mainImages[0]=getScaledImage(R.drawable.main0);
		mainImages[1]=getScaledImage(R.drawable.main1);
		mainImages[2]=getScaledImage(R.drawable.main2);
		mainImages[3]=getScaledImage(R.drawable.main3);
		mainImages[4]=getScaledImage(R.drawable.main4);
		tutOn=false;
		tutImg=new Bitmap[3];
		tutImg[0]=getScaledImage(R.drawable.helpmsg_0);
		tutImg[1]=getScaledImage(R.drawable.helpmsg_1);
		tutImg[2]=getScaledImage(R.drawable.helpmsg_2);
				
		scrollElementNum=5;
		// With five cards the offset runs from 0 (first card at the anchor) to minus four card
		// widths (last card at the anchor).
		scrollWidth=mainImages[0].getWidth()*4;
		
		subBg=getScaledImage(R.drawable.sub_bg);
		vidBg=getScaledImage(R.drawable.videobg);
		vidBar=getScaledImage(R.drawable.videobar);
		dl=getScaledImage(R.drawable.dl2);
		play=getScaledImage(R.drawable.dl0);
		midGotham=Typeface.createFromAsset(context.getAssets(), "fonts/gotham-medium.ttf");
		bookGotham=Typeface.createFromAsset(context.getAssets(), "fonts/ufonts.com_gotham-book.ttf");
		headerPaint=new Paint();
		headerPaint.setTypeface(midGotham);
		videoPaint=new Paint();
		videoPaint.setTypeface(bookGotham);
		videoPaint.setColor(white);
		setPaintSize(videoPaint,vidTextSize);
		// Fixed area on the left panel, in reference units.
		screensaverRect=new Rect(getScaledX(45),getScaledY(610),getScaledX(150),getScaledY(740));
		gestureDetector=new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				
				boolean skip=false;
				// The whole tap is ignored while the tutorial is playing.
				if (tutOn==false) {
					refX=(int)e.getX();
					refY=(int)e.getY();
					// Menu buttons react only on content screens, not on the splash or the
					// disclaimer.
					if (appState>=0) {
						if (touchedRect(screensaverRect, refX, refY))
							skip=true;
						if (skip==false) {
							// Only the first menu button under the finger is handled.
							for (short i=0;i<3;i++) {
								// check if in main menu
								if (touchedRect(menuBtnFrames[i],refX,refY)) {
									setMenuOn(i);
									skip=true;
									if (menuOn[i]) {
										switch (i) {
											case 0:	// main menu
												loadMain();
											break;
											case 1: // products
												((MainActivity)myContext).pushWeb();
											break;
											case 2: // help tutorial
												// Restarts the tutorial from frame 0; doUpdate and
												// doDraw take it from there.
												tutOn=true;
												tutCount=0;
											break;
										}	
									}
									break;
								}
							}
						}
					}
					if (skip==false) {
						switch (appState) {
							// Any tap on the disclaimer opens the main screen; taps on the splash
							// (-2) match no case and do nothing.
							case -1:
								appState=0;
							break;
							case 0:	// if on first screen
								// Each card's slot runs from scrollOffsetX + scaled 412 + i card
								// widths to the next slot, from scaled y 228 down one card height.
								for (short i=0;i<scrollElementNum;i++) {
									if (touchedRect(new Rect(scrollOffsetX+getScaledX(412)+subBg.getWidth()*i,getScaledY(228),(i+1)*subBg.getWidth()+scrollOffsetX+getScaledX(412),subBg.getHeight()+getScaledY(228)),refX,refY)) {
										selMain=i;
										break;
									}
								}
								// If no card was hit and selMain is still -1, loadSubSection
								// leaves appState unchanged.
								loadSubSection();
								
							break;
							case 1:
								// Back from subtopics returns to the main carousel.
								if (touchedRect(backBtnFrame,refX,refY)) {
									backOn=1;
									loadMain();
								}
								else {
									for (short i=0;i<scrollElementNum;i++) {
										if (touchedRect(new Rect(scrollOffsetX+getScaledX(412)+subBg.getWidth()*i,getScaledY(228),(i+1)*subBg.getWidth()+scrollOffsetX+getScaledX(412),subBg.getHeight()+getScaledY(228)),refX,refY)) {
											selSub=i;
											break;
										}
									}
									System.out.println("selected sub "+selSub);
									// A new list opens only when selSub is set.
									if (selSub!=-1)
										loadSubSubSection();
								}
							break;
							case 2:
								System.out.println("back frame "+backBtnFrame.top+" "+backBtnFrame.left+" "+backBtnFrame.bottom+" "+backBtnFrame.right);
								if (touchedRect(backBtnFrame,refX,refY)) {
									backOn=1;
									loadSubSection();
									System.out.println("back!!\n");
								}
								else {
									// -1 means the tap missed every row.
									short rowTapped=getRowTapped(refX,refY);
									System.out.println("rowtapped "+rowTapped);
									if (rowTapped>=0 && rowTapped<11) {
										// Rows without a file name take no action.
										if (subVidURL[selMain][selSub][rowTapped].length()>0) {
											if (fileExists[selMain][selSub][rowTapped]==0) {
												if (isDownloading==false) {
													pathToDownload=subVidURL[selMain][selSub][rowTapped];
													// Set to 2 before the thread starts, so the row
													// shows a progress figure instead of the download
													// icon right away.
													fileExists[selMain][selSub][rowTapped]=2;
													downloadThread();
												}
												else
													showWaitAlert();
											}
											else if (fileExists[selMain][selSub][rowTapped]==1) {
												// Same location that checkFilesExist and
												// downloadFile use.
												String path=Environment.getExternalStorageDirectory() + "/oralb/"+subVidURL[selMain][selSub][rowTapped]+".mp4";
												((MainActivity)myContext).pushMediaPlayer(path,selMain,selSub);
											}
										}
									}
								}
							break;
						}
					}
					logHeap();
				}
				return true;
			}
			// Returns true without acting; scrolling comes from onTouchEvent's ACTION_MOVE
			// handling instead.
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			}
		});
		// With a 1024-pixel screen and a 224-pixel panel, the centre is 624 and the range is 400.
		scrollCenterPoint=panel.getWidth()+(deviceWidth-panel.getWidth())/2;
		scrollRange=(deviceWidth-panel.getWidth())/2;
		// Starts on the splash; doUpdate moves on after 100 frames.
		appState=-2;
		splashCounter=0;
		// Suggests a collection to free the large temporary bitmaps from decoding.
		System.gc();
	}
	/**
	 * Maps a reference x to pixels: at density 1 on a 1280-wide screen, 412 becomes 412/1024*1280
	 * = 515; at higher density the doubled x and the doubled refWidth cancel out.
	 */
	public int getScaledX(int x) {
		if (deviceDensity>1)
			x*=2;
		double factor=(double)x/refWidth;
		return (int)(deviceWidth*factor);
	}
	public int getScaledY(int y) {
		if (deviceDensity>1)
			y*=2;
		double factor=(double)y/refHeight;
		return (int)(deviceHeight*factor);
	}
	/**
	 * Edges count as inside, so a point on the right or bottom edge is a hit.
	 */
	private boolean touchedRect(Rect frame,int x,int y) {
		return(x>=frame.left && x<=frame.right && y>=frame.top && y<=frame.bottom);
	}
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the target: for
	 * 2048x1536 into 512x384 the halves are 1024x768, 2 gives 512x384, which is not above the
	 * target, so 2 is returned; images no larger than the target give 1.
	 */
	private int getSampleSize(int originalW,int originalH,int resW,int resH) {
		int sampleSize=1;
		
		if (originalH>resH || originalW>resW) {
			double halfHeight=originalH/2,halfWidth=originalW/2;
			do {
				sampleSize*=2;
			} while (((halfHeight/sampleSize)>resH) && ((halfWidth/sampleSize)>resW));
		}
		return sampleSize;
	}
	/**
	 * Decodes at the resource's own size into a mutable bitmap.
	 */
	public Bitmap getImage(int imageID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable=true;
		return BitmapFactory.decodeResource(res, imageID,options);
	}
	/**
	 * Scales to cover width x height and crops the overflow evenly from both sides. The smaller
	 * source/target ratio is used as the factor: 2048x1536 into 1280x720 gives ratios 1.6 and
	 * 2.13, factor 1.6, a 1280x960 scaled size and a gapHeight of 120.
	 */
	public Bitmap getScaledImageToSize(int imageID,int width,int height) {
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass only reads dimensions, without allocating pixels.
		BitmapFactory.decodeResource(res, imageID, options);
		int originalWidth=options.outWidth;
		int originalHeight=options.outHeight;
		double factorW=(double)originalWidth/width;
		double factorH=(double)originalHeight/height;
		double factor=0;
		
		if (factorW>factorH)
			factor=factorH;
		else
			factor=factorW;
		
		int scaledWidth=(int)(originalWidth/factor),scaledHeight=(int)(originalHeight/factor);
		int sampleSize=getSampleSize(originalWidth, originalHeight, scaledWidth, scaledHeight);
		options.inSampleSize=sampleSize;
		options.inJustDecodeBounds=false;
		Bitmap unscaledBitmap = BitmapFactory.decodeResource(res, imageID, options);
		
		originalWidth=unscaledBitmap.getWidth();
		originalHeight=unscaledBitmap.getHeight();
		int gapWidth=(scaledWidth-width)/2;
		int gapHeight=(scaledHeight-height)/2;
		// Trims gapWidth and gapHeight from each side of the decoded bitmap and stretches the rest
		// onto the target.
		Rect srcRect = new Rect(gapWidth,gapHeight,originalWidth-gapWidth,originalHeight-gapHeight);
		Rect dstRect = new Rect(0,0,width,height);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(),dstRect.height(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		// The target is filled with solid red first, so any part not covered by the source shows
		// that colour.
		canvas.drawColor(0xffff0000);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, mBitmapPaint);
		return scaledBitmap;
	}
	/**
	 * Scales a resource by the layout factor of the followed axis. With followWidth 1 on a
	 * 1280-wide screen the factor is 1.25, so a 400x300 image becomes 500x375; at density 1 or
	 * below it is halved to 250x187.5, which rounds to 250x188.
	 */
	public Bitmap getScaledImage(int imageID) {
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A decode failure is only logged.
		try {
			BitmapFactory.decodeResource(res, imageID, options);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		int originalWidth=options.outWidth;
		int originalHeight=options.outHeight;
		System.out.println("loaded size "+originalWidth+","+originalHeight);
		double scaleWidth=0,scaleHeight=0,factor;
		
		switch(followWidth) {
			// follow height
			case 0:
				factor=deviceHeight/refHeight;
				scaleWidth=originalWidth*factor;
				scaleHeight=originalHeight*factor;
			break;
			// follow width
			case 1:
				factor=deviceWidth/refWidth;
				scaleHeight=originalHeight*factor;
				scaleWidth=originalWidth*factor;
			break;
		}
		if (deviceDensity<=1) {
			scaleWidth/=2;
			scaleHeight/=2;
		}
		// Subsampling reduces decode memory; the final drawBitmap still produces the exact rounded
		// size.
		int sampleSize=getSampleSize(originalWidth, originalHeight, (int)scaleWidth, (int)scaleHeight);
		System.out.println("sample size "+scaleWidth+","+scaleHeight+","+sampleSize);
		int rScaleWidth=(int)Math.round(scaleWidth),rScaleHeight=(int)Math.round(scaleHeight);
		options.inSampleSize=sampleSize;
		options.inJustDecodeBounds=false;
		options.inMutable=true;
		Bitmap unscaledBitmap = BitmapFactory.decodeResource(res, imageID, options);
		
		originalWidth=unscaledBitmap.getWidth();
		originalHeight=unscaledBitmap.getHeight();
		Rect srcRect = new Rect(0,0,originalWidth,originalHeight);
		Rect dstRect = new Rect(0,0,rScaleWidth,rScaleHeight);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(),dstRect.height(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, mBitmapPaint);
		// Frees the intermediate decode; only the scaled copy is returned.
		unscaledBitmap.recycle();
		return scaledBitmap;
	}
	
	/**
	 * Same sizing as getScaledImage, but it draws into the caller's bitmap after clearing it to
	 * transparent. The decode is always at full size (inSampleSize 1), and the computed sampleSize
	 * is only logged. reuse must be at least the scaled size or the image is clipped.
	 */
	public Bitmap getScaledImage(int imageID, Bitmap reuse) {
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeResource(res, imageID, options);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		int originalWidth=options.outWidth;
		int originalHeight=options.outHeight;
		System.out.println("loaded size "+originalWidth+","+originalHeight);
		double scaleWidth=0,scaleHeight=0,factor;
		
		switch(followWidth) {
			// follow height
			case 0:
				factor=deviceHeight/refHeight;
				scaleWidth=originalWidth*factor;
				scaleHeight=originalHeight*factor;
			break;
			// follow width
			case 1:
				factor=deviceWidth/refWidth;
				scaleHeight=originalHeight*factor;
				scaleWidth=originalWidth*factor;
			break;
		}
		if (deviceDensity<=1) {
			scaleWidth/=2;
			scaleHeight/=2;
		}
		int sampleSize=getSampleSize(originalWidth, originalHeight, (int)scaleWidth, (int)scaleHeight);
		System.out.println("sample size "+scaleWidth+","+scaleHeight+","+sampleSize);
		int rScaleWidth=(int)Math.round(scaleWidth),rScaleHeight=(int)Math.round(scaleHeight);
		options.inSampleSize=1;
		options.inJustDecodeBounds=false;
		options.inMutable=true;
		Bitmap unscaledBitmap = BitmapFactory.decodeResource(res, imageID, options);
		originalWidth=unscaledBitmap.getWidth();
		originalHeight=unscaledBitmap.getHeight();
		Rect srcRect = new Rect(0,0,originalWidth,originalHeight);
		Rect dstRect = new Rect(0,0,rScaleWidth,rScaleHeight);
		reuse.eraseColor(0x00000000);
		Canvas canvas = new Canvas(reuse);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, mBitmapPaint);
		unscaledBitmap.recycle();
		return reuse;
	}
	/**
	 * Looks for each named video under the external storage folder and sets its entry to 1 when
	 * the file exists. It never resets an entry to 0, and it turns a 2 into 1 once the downloaded
	 * file is on storage.
	 */
	private void checkFilesExist() {
		for (short k=0;k<5;k++) {
			for (short i=0;i<8;i++) {
				for (short j=0;j<subVidURL[k][i].length;j++) {
					if (subVidURL[k][i][j].length()>0) {
						File f=new File(Environment.getExternalStorageDirectory(),"oralb/"+subVidURL[k][i][j]+".mp4");
						if (f.exists()) {
							fileExists[k][i][j]=1;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Counts non-empty titles for one subtopic; loadSubSubSection uses the count to size the
	 * scroll range.
	 */
	private short getVideoNum(short main, short sub) {
		short num=0;
		for (short i=0;i<subVids[main][sub].length;i++) {
			if (subVids[main][sub][i].length()>0)
				num++;
		}
		return num;
	}
	float prevSwipeX,prevSwipeY;
	/**
	 * Velocity is three times the distance from the touch-down point (prevSwipe is set only on
	 * ACTION_DOWN), so it grows as the finger travels. The video list scrolls vertically; other
	 * screens scroll horizontally only when the touch started right of the panel.
	 */
	private void handleSwipe(float e1x, float e1y,float e2x,float e2y) {
		if (tutOn==false) {
			if (appState==2) {
				float diffY=e2y-e1y;
				scrollVelY=Math.round(diffY*3);	
			}
			else {
				float diffX=e2x-e1x;
				// check if valid swipe place on screen
				if (e1x>=panel.getWidth()) {
					scrollVelX=Math.round(diffX*3);
				}
			}
		}
	}
	/**
	 * Scales text along the same axis that the images follow.
	 */
	private void setPaintSize(Paint p,short size) {
		if (followWidth==1)
			p.setTextSize(getScaledX(size));
		else
			p.setTextSize(getScaledY(size));		
	}
	private void setMenuOn(short i) {
		menuOn[0]=false;
		menuOn[1]=false;
		menuOn[2]=false;
		menuOn[i]=true;
	}
	
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
	/**
	 * The only button is OK, and it just closes the dialog; back presses cannot dismiss it.
	 */
	public void showWaitAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setTitle("Download in Progress");
		builder.setMessage("Please wait for current download to be completed.");
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		      }
	    });
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	/**
	 * Runs downloadFile off the UI thread; it does nothing when pathToDownload is empty.
	 */
	public void downloadThread() {
		// make sure we have something to download
		if (pathToDownload.length()>0) {
			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
		        	try {
		        		isDownloading=true;
		        		downloadFile();
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	}
			    }
			});
			thread.start();
		}
	}
	/**
	 * Streams the file in 1 KB chunks into the storage folder, creating the folder when it is
	 * missing, and updates dlProgress as a share of Content-Length: 512000 of 2048000 bytes gives
	 * 25.0. Once the file is written it clears isDownloading, refreshes fileExists and passes the
	 * file to MainActivity. Exceptions are only printed.
	 */
	public void downloadFile() {
		try {
	    	String path="http://media.example/patiented/droid/"+pathToDownload+".mp4";
		  	URL url = new URL(path);
	    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	    	urlConnection.setRequestMethod("GET");
	    	urlConnection.setDoOutput(true);
	    	urlConnection.connect();
		 	File SDCardRoot = Environment.getExternalStorageDirectory();
		 	File folder = new File(Environment.getExternalStorageDirectory()+"/oralb");
			boolean success=true;
			
			if (!folder.exists())
				success = folder.mkdir();
			if (success) {
				File file=new File(SDCardRoot,"oralb/"+pathToDownload+".mp4");
					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = urlConnection.getInputStream();
					
					int totalSize = urlConnection.getContentLength();
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						dlProgress=(float)(downloadedSize*100.0/totalSize);
					}
					fileOutput.close();
					isDownloading=false;
					checkFilesExist();
					String completedPath=Environment.getExternalStorageDirectory() + "/oralb/"+pathToDownload+".mp4";
					((MainActivity)myContext).pushMediaPlayer(completedPath,selMain,selSub);
			}
		} catch (Exception e) {
	    	e.printStackTrace();
		}
	 }
	
	/**
	 * Checks the 11 row slots, each one vidBar tall and starting at scaled y 150. With 60-pixel
	 * bars, an offset of -60 and a tap at y 300, the list y is 360 and (360-150)/60 = 3.5, so the
	 * tap lands in row 3. With inclusive edges, a y on a boundary belongs to the earlier row.
	 */
	private short getRowTapped(int x,int y) {
		short result=-1;
		
		for (short i=0;i<11;i++) {
			Rect r=new Rect(panel.getWidth()-getScaledX(10),vidBar.getHeight()*i+getScaledY(150),panel.getWidth()-getScaledX(10)+vidBar.getWidth(),vidBar.getHeight()*i+getScaledY(150)+vidBar.getHeight());
			// Subtracting the scroll offset converts the screen y to a list position.
			if (touchedRect(r,x,y-scrollOffsetY)) {
				result=i;
				break;
			}
		}
		
		return result;
	}
	/**
	 * Each call moves a fifth of the velocity and removes a fifth of it, stopping once the
	 * velocity is below 5 (v=100 moves 20, then 16, then 12, and so on). Moving past either end
	 * switches to pulling back, which removes half of the overshoot on each call.
	 */
	private void updateVertScroll() {
		if (hitEndsV) {
			scrollOffsetY-=endsOffsetY/2;	// *2/4
			endsOffsetY/=2;
			if (Math.abs(endsOffsetY/2)<=0) {
				scrollVelY=0;	
				endsOffsetY=0;
				hitEndsV=false;
			}
		}
		else if (scrollVelY!=0) {
			scrollOffsetY+=scrollVelY/5;
			scrollVelY-=scrollVelY/5;
			if (Math.abs(scrollVelY/5)<=0)
				scrollVelY=0;
			if (scrollOffsetY>0) {
				hitEndsV=true;
				endsOffsetY=scrollOffsetY;	
			}
			else if (scrollOffsetY<-scrollHeight) {
				endsOffsetY=scrollOffsetY+scrollHeight;
				hitEndsV=true;
			}
		}
	}
	/**
	 * Horizontal version of updateVertScroll, bounded by scrollWidth instead of scrollHeight.
	 */
	private void updateScroll() {
		if (hitEnds) {
			scrollOffsetX-=endsOffset/2;	// *2/4
			endsOffset/=2;
			if (Math.abs(endsOffset/2)<=0) {
				scrollVelX=0;	
				endsOffset=0;
				hitEnds=false;
			}
		}
		else if (scrollVelX!=0) {
			scrollOffsetX+=scrollVelX/5;
			scrollVelX-=scrollVelX/5;
			if (Math.abs(scrollVelX/5)<=0)
				scrollVelX=0;
			if (scrollOffsetX>0) {
				hitEnds=true;
				endsOffset=scrollOffsetX;	
			}
			else if (scrollOffsetX<-scrollWidth) {
				endsOffset=scrollOffsetX+scrollWidth;
				hitEnds=true;
			}
		}
	}
	public void setAppState(short i) {
		appState=i;
	}
	/**
	 * One tick of the state machine. The splash lasts 100 calls; on content screens the
	 * screensaver timer, scroll physics, video slide-in and tutorial script advance.
	 */
	public void doUpdate() {
		if (appState==-2) {
			splashCounter++;
			if (splashCounter>100) {
				splashCounter=0;
				appState=-1;
			}
		}
		else if (appState>=0) {
			saverCount++;
			if (saverCount>maxSaverCount) {
				saverCount=0;
				((MainActivity)myContext).pushMediaPlayer("",selMain,selSub);
			}
			// States 0 and 1 scroll horizontally and state 2 scrolls vertically.
			if (appState<2) {
				updateScroll();
			}
			else if (appState==2) {
				updateVertScroll();	
			}
			
			if (panVideo) {
				// Slides 150 pixels per call and clamps at videoX, then lets the list show.
				currVideoX+=150;
				if (currVideoX>=videoX) {
					currVideoX=videoX;
					panVideo=false;
					showVideoList=true;
				}
			}
			
			if (tutOn) {
				tutCount++;
				if (tutCount>150) {
					tutOn=false;
					tutCount=0;
				}
				else {
					// At frame 90 the tutorial opens the first video list as a demo; at 150 it
					// returns to the main screen, and at 151 it ends.
					switch (tutCount) {
						case 90:
							selMain=0;
							selSub=0;
							loadSubSubSection();
						break;
						case 150:
							loadMain();
							setMenuOn((short)0);
						break;
					}
				}
			}
		}
	}
	/**
	 * Distance from the carousel centre as a percentage of scrollRange: with centre 624 and range
	 * 400, posX 824 gives 50.
	 */
	public int getPercentFromCenter(int posX) {
		int dist=Math.abs(posX-scrollCenterPoint);
		return dist*100/scrollRange;
	}
	/**
	 * Maps the distance to a scale of 100 to 130 percent: 50 becomes 100-50=50, is floored to 70
	 * and then becomes 100; the exact centre gives 130. Only cards within 30% of the range are
	 * enlarged.
	 */
	public int cappedPercentFromCenter(int posX) {
		int fromCenter=getPercentFromCenter(posX);
		fromCenter=100-fromCenter;
		if (fromCenter<70)
			fromCenter=70;
		fromCenter+=30;
		return fromCenter;
	}
	/**
	 * True when the rectangle overlaps the screen at all, edges included.
	 */
	public boolean withinViewPort(int x,int y,int width,int height) {
		return (x+width>=0 && x<=deviceWidth && y+height>=0 && y<=deviceHeight);
	}
	/**
	 * Sets the card count to the number of non-empty subTitles for selMain. The same call is used
	 * as the back action from the video list, so it returns to that section's carousel at its
	 * start.
	 */
	private void loadSubSection() {
		switch(selMain) {
			case 0:
				scrollElementNum=8;
			break;
			case 1:
				scrollElementNum=2;
			break;
			case 2:
				scrollElementNum=6;
			break;
			case 3:
				scrollElementNum=1;
			break;
			case 4:
				scrollElementNum=1;
			break;
		}
		// An n-card carousel can scroll n-1 card widths.
		scrollWidth=(scrollElementNum-1)*subBg.getWidth();
		if (selMain!=-1) {
			scrollOffsetX=0;
			scrollVelX=0;
			appState=1;	
		}
	}
	/**
	 * vidBg starts with its right edge at the panel's edge and slides right until its left edge
	 * meets the panel. Eight rows fit without scrolling: 11 rows with 60-pixel bars give a
	 * scrollHeight of 180.
	 */
	public void loadSubSubSection() {
		currVideoX=-vidBg.getWidth()+panel.getWidth();
		videoX=panel.getWidth();
		panVideo=true;
		showVideoList=false;
		scrollOffsetY=0;
		short numRows=getVideoNum(selMain,selSub);
		if (numRows>8) {
			scrollHeight=(numRows-8)*vidBar.getHeight();
		}
		else
			scrollHeight=0;
		appState=2;
	}
	/**
	 * Resets the carousel to the five main cards and clears the section choice.
	 */
	private void loadMain() {
		selMain=-1;
		appState=0;
		showVideoList=false;
		scrollOffsetX=0;
		scrollVelX=0;
		scrollElementNum=5;
		scrollWidth=mainImages[0].getWidth()*4;
	}
	/**
	 * Splits text on '|' and centres the lines vertically on y, one font spacing plus 4 pixels
	 * apart. With 3 lines and a spacing of 26 the step is 30, so the lines are drawn at y-30, y
	 * and y+30.
	 */
	public void drawCustomText(String text,int x,int y,Paint paint,Canvas canvas) {
		StringTokenizer tokens = new StringTokenizer(text, "|");
		int tokensNum=tokens.countTokens();
		int top=y-(tokensNum-1)*((int)paint.getFontSpacing()+4)/2;
		for (short line=0;line<tokensNum;line++) {
			String token = tokens.nextToken();
			canvas.drawText(token, x, top+((int)paint.getFontSpacing()+4)*line, paint);
		}
	}
	/**
	 * Paints in layers: background, the current screen, then the panel and menu on content
	 * screens, then the tutorial images on top.
	 */
	public void doDraw(Canvas canvas) {
		canvas.drawBitmap(bg, 0, 0,mBitmapPaint);
		short index;
		switch (appState) {
			case -2:
				canvas.drawBitmap(splash, 0, 0,mBitmapPaint);
			break;
			case -1:
				canvas.drawBitmap(disclaimer, 0, 0,mBitmapPaint);
			break;
			case 0:
				setPaintSize(headerPaint,headerSize);
				headerPaint.setColor(grayishBlue);
				canvas.drawText("DENTAL EDUCATION", getScaledX(320), getScaledY(100), headerPaint);
				for (short item=0;item<scrollElementNum;item++) {
					// center around mid (x+width/2 ... (item*width+offset)+(width/2)) 
					int posX=scrollOffsetX+getScaledX(412)+mainImages[0].getWidth()*(2*item)/2;
					if (withinViewPort(posX, getScaledY(228), mainImages[0].getWidth(), mainImages[0].getHeight())) {
						// Centre x of the card, used to work out its scale.
						posX+=(mainImages[0].getWidth()/2);
						canvas.save();
						// get percentage from center of screen 
						int fromCenter=cappedPercentFromCenter(posX);
						// offset by amount outside of centered scaled picture
						int widthDiff=mainImages[0].getWidth()*(100-fromCenter)/100;
						widthDiff/=2;
						int heightDiff=mainImages[0].getHeight()*(100-fromCenter)/100;
						heightDiff/=2;
						// The canvas is scaled about the origin, so slot coordinates are
						// multiplied by 100/fromCenter to land where the unscaled slot would be.
						canvas.scale((float)(fromCenter/100.0),(float)(fromCenter/100.0));
						canvas.drawBitmap(mainImages[item], (scrollOffsetX+getScaledX(412)+mainImages[0].getWidth()*item)*100/fromCenter+widthDiff,getScaledY(228)*100/fromCenter+heightDiff, mBitmapPaint);
						canvas.restore();	
					}
				}
				// Darkens the screen at alpha 200 during the tutorial; the panel and tutorial
				// images are drawn later, so they stay bright.
				if (tutOn) {
					headerPaint.setColor(black);
					headerPaint.setAlpha(200);
					canvas.drawRect(fullFrame,headerPaint);
					headerPaint.setAlpha(255);
				}
			break;
			case 1:
				setPaintSize(headerPaint,headerSize);
				headerPaint.setColor(grayishBlue);
				switch(selMain) {
					case 0:	// common problems
						drawCustomText("COMMON DENTAL|     PROBLEMS",getScaledX(340),getScaledY(110),headerPaint,canvas);
					break;
					case 1: // basic components of dental anatomy
						drawCustomText("DENTAL ANATOMY|         BASICS",getScaledX(360),getScaledY(110),headerPaint,canvas);
					break;
					case 2: // dental specialties
						drawCustomText("    DENTAL    |SPECIALTIES",getScaledX(400),getScaledY(110),headerPaint,canvas);
					break;
					case 3: // implants
						canvas.drawText("IMPLANTS", getScaledX(450), getScaledY(100), headerPaint);	
					break;
					case 4: // bleaching
						drawCustomText("    TOOTH    |WHITENING",getScaledX(420),getScaledY(110),headerPaint,canvas);
					break;
					default:
						canvas.drawText("SUB SECTION", getScaledX(400), getScaledY(70), headerPaint);
					break;
				}
				canvas.drawBitmap(backBtn[backOn], backBtnFrame.left, backBtnFrame.top, mBitmapPaint);
				for (short item=0;item<scrollElementNum;item++) {
					int posX=scrollOffsetX+getScaledX(412)+subBg.getWidth()*(2*item)/2;
					if (withinViewPort(posX, getScaledY(228), subBg.getWidth(), subBg.getHeight())) {
						posX+=(subBg.getWidth()/2);
						canvas.save();
						int fromCenter=cappedPercentFromCenter(posX);
						// offset by amount outside of centered scaled picture
						int widthDiff=subBg.getWidth()*(100-fromCenter)/100;
						widthDiff/=2;
						int heightDiff=subBg.getHeight()*(100-fromCenter)/100;
						heightDiff/=2;
						canvas.scale((float)(fromCenter/100.0), (float)(fromCenter/100.0));
						canvas.drawBitmap(subBg, (scrollOffsetX+getScaledX(412)+subBg.getWidth()*item)*100/fromCenter+widthDiff,getScaledY(228)*100/fromCenter+heightDiff, mBitmapPaint);
						// center text
						setPaintSize(headerPaint,nameSize);
						headerPaint.setColor(white);
						// Drawn in the same scaled canvas, so the label grows with its card; x is
						// the card's left edge and y its vertical middle.
						drawCustomText(subTitles[selMain][item], (scrollOffsetX+getScaledX(412)+subBg.getWidth()*item)*100/fromCenter+widthDiff,(getScaledY(228)+subBg.getHeight()/2)*100/fromCenter, headerPaint,canvas);
						canvas.restore();
					}
				}
				if (tutOn) {
					headerPaint.setColor(black);
					headerPaint.setAlpha(200);
					canvas.drawRect(fullFrame,headerPaint);
					headerPaint.setAlpha(255);
				}
				
			break;
			case 2:
				canvas.drawBitmap(backBtn[backOn], backBtnFrame.left, backBtnFrame.top, mBitmapPaint);
				// Here the dimming comes before vidBg, so the sliding video panel is drawn over
				// the dark layer.
				if (tutOn) {
					headerPaint.setColor(black);
					headerPaint.setAlpha(200);
					canvas.drawRect(fullFrame,headerPaint);
					headerPaint.setAlpha(255);
				}
				canvas.drawBitmap(vidBg, currVideoX, 0, mBitmapPaint);	
				if (showVideoList) {
					setPaintSize(headerPaint,vidlistSize);
					headerPaint.setColor(black);
					String sectionHeader=vidSectionHeaders[selMain][selSub];
					drawCustomText(sectionHeader,getScaledX(10)+panel.getWidth(),getScaledY(80),headerPaint,canvas);
					for (index=0;index<subVids[selMain][selSub].length;index++) {
						if (subVids[selMain][selSub][index].length()>0) {
							// Rows sit at their table index plus scrollOffsetY, matching the slots
							// that getRowTapped tests.
							canvas.drawBitmap(vidBar, panel.getWidth(), vidBar.getHeight()*index+getScaledY(150)+scrollOffsetY, mBitmapPaint);
							drawCustomText(subVids[selMain][selSub][index],panel.getWidth()+getScaledX(35),vidBar.getHeight()*index+getScaledY(190)+scrollOffsetY, videoPaint,canvas);
							// The icon follows the fileExists state; a row being downloaded shows
							// the live percentage instead.
							switch (fileExists[selMain][selSub][index]) {
								case 0:
									canvas.drawBitmap(dl, panel.getWidth()+vidBar.getWidth()-dl.getWidth()-getScaledX(10), vidBar.getHeight()*index+getScaledY(170)+scrollOffsetY, mBitmapPaint);
								break;
								case 1:
									canvas.drawBitmap(play, panel.getWidth()+vidBar.getWidth()-play.getWidth()-getScaledX(10), vidBar.getHeight()*index+getScaledY(170)+scrollOffsetY, mBitmapPaint);
								break;
								case 2:
									// String.format uses the default locale, so the decimal
									// separator follows the device settings.
									String progressText=String.format("%.1f", dlProgress)+"%";
									drawCustomText(progressText,panel.getWidth()+vidBar.getWidth()-getScaledX(45),vidBar.getHeight()*index+getScaledY(190)+scrollOffsetY, videoPaint,canvas);
								break;
							}
						}
					}
				}
			break;
		}
		
		// The panel is drawn last so that scrolled cards pass underneath it.
		if (appState>=0) {
			canvas.drawBitmap(panel, 0, 0,mBitmapPaint);
			for (index=0;index<3;index++) {
				if (menuOn[index])
					canvas.drawBitmap(menuBtns[index][1], menuBtnFrames[index].left, menuBtnFrames[index].top,mBitmapPaint);
				else
					canvas.drawBitmap(menuBtns[index][0], menuBtnFrames[index].left, menuBtnFrames[index].top,mBitmapPaint);
			}
		}
		
		if (tutOn) {
			// one tutorial message per 50 frames
			switch (tutCount/50) {
				case 0:
					canvas.drawBitmap(tutImg[0],getScaledX(140),getScaledY(-10) ,mBitmapPaint);
				break;
				case 1:
					// The second message is hidden from frame 90 on, when doUpdate opens the demo
					// video list.
					if (tutCount<90)
						canvas.drawBitmap(tutImg[1],getScaledX(190),getScaledY(200) ,mBitmapPaint);
				break;
				case 2:
					canvas.drawBitmap(tutImg[2],getScaledX(520),getScaledY(175) ,mBitmapPaint);
				break;
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is created only the first time; later surfaces reuse the same thread
		// object.
		if (myThread==null) {
			myThread=new AppThread(getHolder(),this);
			// running is set before the thread starts, or its loop may end before it begins
			myThread.startRun(true);
			myThread.start();	
		}
		// Resumes the loop when the surface is re-created after surfaceDestroyed set running to
		// false.
		myThread.startRun(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("destroyed surface");
		// Stops the loop without joining the thread and releases any player held by this view.
		if (myThread.isAlive())
			myThread.startRun(false);
		if (mp!=null) {
			mp.release();
			mp=null;
		}
	}
	/**
	 * Position of the last single tap, in screen pixels.
	 */
	int refX,refY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	boolean result=true;
    	saverCount=0;
		int action = MotionEventCompat.getActionMasked(event);
    	gestureDetector.onTouchEvent(event);
	    switch(action) {
	    	case MotionEvent.ACTION_DOWN:
	    		// The start point for the whole swipe; handleSwipe measures each move from here.
	    		prevSwipeX=event.getX();
	    		prevSwipeY=event.getY();
	    	break;
	    	case MotionEvent.ACTION_MOVE:
	    		handleSwipe(prevSwipeX,prevSwipeY,event.getX(),event.getY());
	    	break;
	    	case MotionEvent.ACTION_UP:
	    		// Restores the normal back button image when the finger lifts.
	    		if (backOn==1)
	    			backOn=0;
	    	break;
	    	default:
	    		// Other actions, such as cancel or extra pointers, go to the default handler.
	    		result=super.onTouchEvent(event);
	    	break;
	    }
	    return result;
 	}
}
