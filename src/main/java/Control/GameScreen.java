/*
 * Runs a three-lane rhythm game on one full-screen canvas, with a thread that advances the current
 * screen's logic about every 40 ms and then repaints. screenState selects both what run() updates
 * and what paint() hands to the Painter. Every screen change made through setPendingAction passes
 * through state 2, where run() stops the music, frees the old screen's resources, loads the new
 * ones and then calls applyTransition. Keys go first to any open dialog and then to the handler
 * for the current screen. During play, notes are FrameAnimator objects in fallingItems, judged by
 * their vertical position, and score, combo, meter and lives change through onHitScored, addMeter
 * and setLastHit. Story progress, best scores and player names sit in record 1 of a record store,
 * which is read in the constructor and written by saveRecord.
 */
package Control;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import unnamed.Painter;
import unnamed.ScreenPainter;
import unnamed.TrigTable;

/**
 * The constructor starts the game thread, so the fields below are shared between that loop and the
 * platform thread that delivers keyPressed, keyReleased and hideNotify.
 */
public final class GameScreen extends Canvas implements Runnable {
	private MainMIDlet midlet;
	private boolean running; //游戏开始标志
	/**
	 * Values match the cases in paint(): 0 logo, 1 MenuScreen, 2 transition, 3 main menu ring, 4
	 * play, 5 pause, 6 and 7 mode screens, 8 results, 9 story, 10 song select, 11 ranking, 12
	 * tutorial practice, 13 trial end, 16 interruption notice, 17 exit screen.
	 */
	public byte screenState = 1;//画面状态
	public byte previousState = 0;//上一状态
	/**
	 * Wraps to 0 after 10000, and setScreenState, setDialog and several animations also reset it,
	 * so every "frameCounter % n" or "frameCounter > n" test counts from the most recent reset.
	 */
	public static int frameCounter = 0;//帧数
	public int transitionTimer = 0;//转场时间
	/**
	 * Target length of one loop pass; it is set to 40 ms in the constructor, about 25 frames a
	 * second.
	 */
	private static long frameDelayMs;
	public boolean playing;
	private Painter painter;
	public int volume = 0;//音量
	public Player player; //音乐播放器
	/**
	 * 4 or 6 while a left or right ring rotation is animating, -1 when idle; ring keys are ignored
	 * until it is back to -1.
	 */
	public byte moveDirection = -1;
	private byte animOffset = 0;
	/**
	 * One row per ring entry: [0] x, [1] y, [2] angle in degrees. Row 0 is the centre that the
	 * other rows are placed around at radius animOffset.
	 */
	public int[][] orbitPositions = null; //轨道位置
	/**
	 * Radius that the opening ring grows to: 90 for the eight-button ring and 70 for the
	 * four-button ring.
	 */
	private byte animLimit = 0; //动画极限
	/**
	 * Together with releaseState and nextState, these are set by setPendingAction and used by the
	 * state 2 timeline in run(); applyTransition sets loadState and releaseState back to -1.
	 */
	private byte loadState = 0; //等待动作
	private byte releaseState = -1; //等待参数
	private byte nextState = 0; //等待状态
	private long savedMediaTime;
	private int animTotal = 0;
	private byte animSpeed = 0;
	/**
	 * 1 means the player turned the menu volume down to 0; while it is 1, startMusicForState,
	 * applyTransition, pauseMenu and releasePauseMenu leave the music alone.
	 */
	public static byte volumeFlag = 0;
	public byte menuLevel = 0;
	public byte menuIndex = 0;
	public byte subMenuIndex = 0;
	public byte playMode = 0;//游戏状态
	public byte stage = 0;//关卡
	public byte selectedStage = 0;
	/**
	 * Story text reveal position: charPos characters of line linePos in helpLines are shown, and
	 * key 5 either completes the line or moves on.
	 */
	public int charPos = 0; //当前字符位置
	public int linePos = 0; //当前行位置
	/**
	 * Size of the story text box in pixels; the characters per page are (textWidth /
	 * Draw.charSpacing) × (textHeight / Draw.lineHeight).
	 */
	private int textWidth = 113;
	public int textHeight = 80;
	public byte textMarginY = 75;
	public byte lineStep = 1;
	public byte helpIndex = -1; //帮助页索引
	public String[] helpLines;
	public byte selectedIndex = 0;
	public int dialogWidth = 0;
	public int dialogHeight = 0;
	public int textPage = 0;
	public int textPageOffset = 0;
	public int totalPages = 0;
	private byte fileIndex = 0;
	public Image[] cartoonImages = null;
	public SpriteSet introParticles; //背景动画
	public byte introState = 0;
	public byte introIndex = -1;
	private byte animFrames = 0;
	public byte[][] stageAnimTable; //动画资源表
	/**
	 * Nine song titles, indexed by song number; the song submenu wraps subMenuIndex within this
	 * length.
	 */
	public String[] menuTitles = new String[] {"向梦想出发","受伤的心",
			"我可以","蜕变","心跳","第一次的坚强","心动","夏日旋律","梦想舞台"};
	public String[] difficultyNames = new String[] {"简单","普通","困难"};
	/**
	 * Per-song length, compared with songTime in run() to end the song.
	 */
	private int[] songLengths = new int[] {1336,1490,1013,1217,1594,
			1758,2116,1213,2047};
	public String[] stageNames = new String[] {"海滩浴场","游乐场","炫酷舞台"};
	public Image[] topImages = null; //排行榜资源表
	private String[] helpFiles; //帮助信息
	public int[][] animFrameTable;
	/**
	 * Note count for [song][difficulty]; initNoteLanes copies one entry into noteCount, which sets
	 * the maximum score and the end-of-song test.
	 */
	public int[][] noteCounts = new int[][] {
			{130,179,249},
			{184,215,306},
			{168,212,273},
			{146,201,255},
			{146,165,281},
			{185,225,299},
			{149,288,385},
			{177,237,278},
			{245,383,484}
	};
	public Image[] selectImages; //选歌资源
	public byte selectSubMode;
	public byte selectCursor;
	public Image[] menuButtonImages = null; //按钮框资源表
	/**
	 * Ring animation phase: 0 opening, 1 closing (then the other ring opens), -1 idle.
	 */
	public byte pendingAnim = 0;
	/**
	 * Which ring is shown: 0 the eight-row ring, 1 the four-row ring.
	 */
	public byte variant = 0;
	/**
	 * Lane sequence for the tutorial practice steps read by spawnLaneNote; a value of 3 is played
	 * on lane 0.
	 */
	private byte[] laneSchedule; //轨道表
	public Image[] buttonImages = null; //按钮资源表
	/**
	 * Allocated with nine entries each time the song select screen loads.
	 */
	public byte selectRowStates[];
	/**
	 * Highest song reached in the current story run, copied into bestLevel when larger.
	 */
	private byte bestStage; //最高关卡
	public Image[] menuImages = null; //菜单资源表
	public Image[] resultImages;
	public int score;
	public byte rating;
	public byte flashFrameA;
	public byte flashFrameB;
	public byte flashOnA = 1;
	public byte flashOnB = 1;
	private ImageLoader imageLoader = null;
	/**
	 * -1 means no dialog. Positive values pick the text in setDialog, make paint() draw the dialog
	 * and make keyPressed route keys to it; type 6 closes itself after about 30 frames.
	 */
	public byte dialogType = -1;
	public String dialogText = null;
	private byte currentDifficulty = 0;
	/**
	 * Note count for the current song and difficulty, set in initNoteLanes.
	 */
	private int noteCount = 0;
	private String[] helpTitles = null;
	private byte helpCount = -1;
	public byte[] helpKinds = null;
	public byte helpSubIndex = -1;
	private String[] helpTexts = null;
	public Image[] headImages = null;
	public byte[] selectedLevels = null;
	public byte selectedDifficulty = 0;
	private int[] stageRect = null;
	public byte songStarted = 0;
	public int[][] introData = null;
	public String[] introTexts = null;
	public byte introSubIndex;
	public byte introTimer;
	public byte introStep;
	public byte shakeCounter = -1;
	public byte stageType;
	public Image[] stageImages;
	public byte[] stageAnimFrames;
	public byte stageFrameIndex;
	public int[][] stageSprites;
	public byte stageAnimOn = 1;
	public byte stageTick;
	public byte[] stageTrack;
	public int[][] noteLanes;
	public byte stageAnimFrame;
	public byte comboMeter;
	private byte shineFrame;
	private int maxScore;
	private Thread progressThread;
	public byte activeLane;
	public byte failFlag;
	/**
	 * Indexed by showTimeStep, which updateComboMeter keeps within 0..7.
	 */
	public int[] showTimeOffsets = new int[] {300,150,100,60,30,20,10,0};
	public int showTimeStep;
	public byte noteMode = 1;
	/**
	 * Static, so the note images stay shared across plays; loadStageImages loads them only when
	 * null and releaseStageImages sets them back to null.
	 */
	public static Image[] noteImages = null;
	public Vector fallingItems;
	/**
	 * X position of a newly spawned note, indexed by lane 0..2.
	 */
	private int[] laneX = new int[] {104,121,138};
	/**
	 * songTime values of the beats, read from the time data file; checkBeatSpawn walks them with
	 * beatIndex.
	 */
	private int[] beatTimes;
	private int beatIndex;
	public long songTime;
	private long unusedTime;
	/**
	 * Notes are spawned this many songTime units before their beat time; initNoteLanes sets it to
	 * 10.
	 */
	private int hitLeadTime;
	/**
	 * Lane of each beat, parallel to beatTimes and read from the note data file.
	 */
	private byte[] beatLanes;
	private int beatsHit;
	private int songLength;
	private int perfectCount;
	private int okCount;
	private int goodCount;
	private int missCount;
	public int currentCombo;
	public DigitDrawer[] digitCounters;
	public int[] statsSnapshot;
	private int bestCombo;
	private int lives;
	public int animFrameIndex;
	//每种判定对应的动作帧序列
	public byte[][] noteActionTable = new byte[][] {
			{8,7,6,-1},
			{2,1,0,-1},
			{11,10,9,-1},
			{5,4,3,-1},
			{12,12,-1,-1},
			{14,14,-1,-1},
			{15,15,-1,-1},
			{13,12,-1,-1},
			{16,16,-1,-1},
			{17,17,-1,-1},
			{18,-1,-1,-1}
	};
	/**
	 * Indexed by lastJudgement: perfect, ok, good, miss.
	 */
	private int[] comboBonus = new int[] {10,5,2,0};
	/**
	 * 0 perfect, 1 ok, 2 good, 3 miss; indexes both comboBonus and noteActionTable.
	 */
	public byte lastJudgement;
	private byte noteStep = -1;
	public byte noteAction = -1;
	public Image[] wzImages;
	private byte noteTick;
	public byte stageStarted;
	private int finishTimer;
	//每首歌两项：默认难度和过关所需评级
	private byte[] unlockRequirements = new byte[] {0,0,0,0,0,1,1,0,1,1,2,0,2,1,2,1,2,2};
	public int[][] topAnim;
	public int[][] checkerboard;
	public int scrollX;
	public int scrollY;
	public byte topAnimFrame;
	private InputStream resourceStream;
	/**
	 * Two ints per song, eighteen for nine songs: [song << 1] holds the difficulty and [(song <<
	 * 1) + 1] the best score, both written by saveStageName and stored by saveRecord.
	 */
	public int[] savedInts = new int[18];
	public byte bestLevel;
	/**
	 * One stored name per song, written by saveStageName and saved in the record after the int
	 * table.
	 */
	public String[] playerNames = new String[] {"玩家","玩家","玩家","玩家","玩家",
			"玩家","玩家","玩家","玩家"};
	private RecordStore recordStore;
	/**
	 * Tutorial step kinds, walked by stageKindIndex; state 12 handles kinds 5 to 8, and keyPressed
	 * compares the current kind with helpIndex to start each practice step.
	 */
	public byte[] stageKinds;
	public byte stageKindIndex;
	public int[] stageKeyTimes;
	public byte keyFrame;
	/**
	 * Position in laneSchedule for the kind 6 practice, moved on after each spawned note.
	 */
	private byte scheduleIndex;
	public byte spawnCount;
	public String[] tutorialHints;
	public Image[] modeImages;
	public byte modeKind;
	public int modeFrame;
	public int[] modeTimes;
	private byte modeCellW;
	private byte modeCellH;
	public byte modeCounter;
	public Image bannerImage;
	public String[] pauseMenuItems;

	/**
	 * Builds the static tables, sets up the menu screen and painter, loads the saved record if one
	 * exists (or creates it on first run), switches to full-screen mode and starts the game loop
	 * thread last, so the loop begins only after every field above has been set.
	 */
	public GameScreen(MainMIDlet midlet) {
		this.stageAnimTable = new byte[][] {
				{0,0,0,1},
				{0,0,1,0},
				{0,1,0,0},
				{1,0,0,0},
				{0,0,0,0},
				{2,0,0,0},
				{0,2,0,0},
				{0,0,2,0},
				{0,0,0,2},
				{0,0,0,0}
		};
		this.laneSchedule = new byte[] {0,1,2,3,1,0,2,2,0,0,1,2,0,1,11};
		this.midlet = midlet;
		this.imageLoader = new ImageLoader();
		new MenuScreen(this);
		// The painter is created only for a 240 × 320 screen; without it paint() fills the
		// background and draws no screen.
		if (Draw.screenWidth == 240 && Draw.screenHeight == 320) {
			this.painter = new ScreenPainter(this);
		}
		Draw.setBufferColor(Draw.fadeColors[0]);
		frameDelayMs = 40L;
		this.running = true;
		try {
			this.recordStore = RecordStore.openRecordStore("Nova", true);
			// On first run a one-byte record becomes record 1, the id that loadRecord and
			// saveRecord use; saveRecord later replaces it with the full layout.
			if (this.recordStore.getNumRecords() <= 0) {
				byte[] data = new byte[1];
				data[0] = 0;
				this.recordStore.addRecord(data, 0, data.length);
			} else {
				loadRecord();
			}
		} catch (Exception e) {
		} finally {
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		setFullScreenMode(true);
		// The loop thread starts here, before the constructor returns to the MIDlet.
		new Thread(this).start();
	}

	/**
	 * Clears to the buffer colour, then draws the screen for screenState and finally any dialog on
	 * top. Screens without a case draw only the cleared background.
	 */
	protected final void paint(Graphics g) {
		g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
		Draw.fillArea(g,0,Draw.screenWidth,Draw.screenHeight);
		if (this.painter != null) {
			switch (this.screenState) {
			case 0:
				this.painter.paintLogo(g);
				break;
			case 1:
				MenuScreen.paint(g);
				break;
			case 17:
				MenuScreen.paintExit(g);
				break;
			case 2:
				this.painter.paintLoading(g);
				break;
			case 3:
				this.painter.paintMainMenu(g);
				break;
			case 4: 
				this.painter.paintPlayfield(g);
				break;
			case 5:
				this.painter.paintPlayfield(g);
				// The pause menu is left out while a dialog is open, so the dialog is drawn over
				// the frozen playfield alone.
				if (dialogType == -1) {
					this.painter.paintPauseMenu(g); //绘制菜单
				} 
				break;
			case 6:
				this.painter.paintModeScreen(g);
				break;
			case 7: 
				this.painter.paintModeScreen(g);
				break;
			case 8: 
				this.painter.paintResults(g);
				break;
			case 9:
				this.painter.paintStory(g);
				break;
			case 10:
				 this.painter.paintSongSelect(g); //选歌父级页
				break;
			case 11:
				this.painter.paintTitle(g);
				break;
			case 12:
				this.painter.paintTutorial(g);
				break;
			case 13: 
				this.painter.paintTrialEnd(g);
				break;
			case 16:
				this.painter.paintPauseNotice(g);
				break;
			default:
			}
		}
		if (dialogType > 0) {
				this.painter.paintDialog(g);
		}
	}

	/**
	 * Each pass advances frameCounter, updates the current screen's state, repaints and sleeps off
	 * the rest of the 40 ms frame. The loop runs until running is false or the thread is
	 * interrupted.
	 */
	public final void run() {
		try {
		while (this.running) {
			long startTime = System.currentTimeMillis();
			if (++frameCounter > 10000) {
				frameCounter = 0;
			}
			// setDialog resets frameCounter to 0, so the "no save" dialog (type 6) closes on the
			// 30th frame, about 1.2 s after it opens.
			if(dialogType == 6 && frameCounter % 30  == 0){		     
		            dialogType = -1;
			}
			switch (this.screenState) { //根据不同的状态调用不同的方法
			// transitionTimer rises by 5 each frame, and the first frame (5) stops the music.
			// Normally the old state's resources (releaseState) are freed at 50 and the timer jumps
			// to 60. The new ones (loadState) are loaded at 80 and the timer jumps to 90, and
			// at 100 the new state is entered. That is 10 + 4 + 2 = 16 frames, about 0.64 s at 40
			// ms. A negative releaseState skips the release, and the timer walks on through 55 to
			// 80.
			case 2: //过渡场景
				this.transitionTimer += 5;
				if (this.transitionTimer == 5) {
					closePlayer(); //关闭音乐播放器
				}
				// Play-screen loads are spread over frames. At timer 10 the old screen is
				// released; on the other frames loadStateResources(4) acts only at 30, 60 and 90,
				// jumping the timer to 40, 70 and 95. The song, the stage images and the note
				// lanes therefore load on three separate frames before the switch at 100.
				if (loadState == 4) {
					 if (this.transitionTimer == 10) { //释放资源
						 releaseStateResources(releaseState); 
					 } else { //加载资源
						 loadStateResources(loadState);
					 }
				} else if (this.transitionTimer == 50) {
					if (releaseState >= 0) {            
						releaseStateResources(releaseState);//上一场景释放资源
						this.transitionTimer = 60;
					}
				} else if (this.transitionTimer == 80) {
					loadStateResources(loadState);
					this.transitionTimer = 90;
				}
				// Setting 110 marks the transition as done; applyTransition then changes
				// screenState, so this case does not run again.
				if (this.transitionTimer >= 100) {
					this.transitionTimer = 110; //过渡场景完成
					applyTransition(nextState);
				}
				break;
			case 3: //主菜单
				// Opening: each frame widens the radius by 6 and turns every button by 18 degrees.
				// The eight-row ring (limit 90) takes 15 frames from radius 0, and the four-row
				// ring (limit 70) stops at 72 after 12. The static layout is then rebuilt at the
				// final radius.
				if (pendingAnim == 0) { //展开环形菜单
					if (animOffset < animLimit) {
						animOffset = (byte) (animOffset + 6);
						animSpeed = 18;
		                for (int i = 1; i < orbitPositions.length; i++){
		                	animTotal += animSpeed;
		                    orbitPositions[i][2] += animSpeed;
		                if (orbitPositions[i][2] > 360) {
		                	orbitPositions[i][2] -= 360;
		                } else if (orbitPositions[i][2] < 0) {
		                	orbitPositions[i][2] += 360;
		                	}
		                // Each button sits on a circle around row 0: x adds animOffset × cos /
		                // 10000 and y subtracts animOffset × sin / 10000, so growing angles turn
		                // the buttons upward on screen.
		                orbitPositions[i][1] = orbitPositions[0][1] - animOffset * TrigTable.sin[orbitPositions[i][2]] / 10000;
		                orbitPositions[i][0] = orbitPositions[0][0] + animOffset * TrigTable.cos[orbitPositions[i][2]] / 10000;
		                }
					} else { 
						if (variant == 0) {
							layoutRing8();
						} else {
							layoutRing4();
						}
						pendingAnim = -1; 
					}
				} else if (pendingAnim == 1) { //收起环形菜单
						if (animOffset > 18) {
							animOffset = (byte) (animOffset - 6);
							animSpeed = 18;
			                for (int i = 1; i < orbitPositions.length; i++) {
			                	animTotal += animSpeed;
			                    orbitPositions[i][2] += animSpeed;
			                    if (orbitPositions[i][2] > 360) {
			                    	orbitPositions[i][2] -= 360; 
			                    } else if (orbitPositions[i][2] < 0) {
			                    	orbitPositions[i][2] += 360;
			                    }
			                    orbitPositions[i][1] = orbitPositions[0][1] - animOffset * TrigTable.sin[orbitPositions[i][2]] / 10000; //按角度调整
			                    orbitPositions[i][0] = orbitPositions[0][0] + animOffset * TrigTable.cos[orbitPositions[i][2]] / 10000;
			                }
						} else {
							animOffset = 0;
							pendingAnim = -1;
							if (variant == 0) { //切换到四按钮环
								variant = 1;
								pendingAnim = 0;
								initFourButtonRing();
							} else {
								pendingAnim = 0;
								variant = 0;
								initEightButtonRing();
							}
						}
				}
				// Scrolls the background offsets; see updateTimers.
				updateTimers();
			    if (pendingAnim == -1) {
		      		 switch(menuLevel) {
				     	case 0: //菜单
					   	// animStep is raised before the test, so a rotation lasts animFrames − 1
					   	// frames. That is five 10-degree steps (50 degrees) on the eight-row ring,
					   	// whose buttons sit 51 degrees apart, and ten 12-degree steps (120
					   	// degrees) on the four-row ring. Key 4 turns the ring with positive steps
					   	// and key 6 with negative ones.
					   	if (variant == 0) { //根据不同轨道调整延时
					   		animFrames = 6;
					   		if (moveDirection == 4) {
					   			animSpeed = 10; 
					   		} else if (moveDirection == 6) {
					   			animSpeed = -10;
					   		}
					   	} else {
					   		animFrames = 11;
					   		if (moveDirection == 4) {
					   			animSpeed = 12;
					   		} else if (moveDirection == 6) {
					   			animSpeed = -12;
					   		}
					   	}
					   	if (moveDirection > 0) { //播放左右旋转动画
					   		animStep++;
					   		if (animStep < animFrames) {
					   			for (int i = 1; i < orbitPositions.length; i++){
			                		orbitPositions[i][2] += animSpeed;
			                		if (orbitPositions[i][2] > 360) {
			                			orbitPositions[i][2] -= 360; 
			                		} else if (orbitPositions[i][2] < 0) {
			                			orbitPositions[i][2] += 360;
			                		}
			                	orbitPositions[i][1] = orbitPositions[0][1] - animOffset * TrigTable.sin[orbitPositions[i][2]] / 10000;
								orbitPositions[i][0] = orbitPositions[0][0] + animOffset * TrigTable.cos[orbitPositions[i][2]] / 10000;
			                	}
					   			break;
					   		}
					   		moveDirection = -1;
					   		animStep = 0;
					   		// Because 50 degrees of turning does not match the 51-degree spacing,
					   		// the eight-row layout is rebuilt whenever the selection comes back to
					   		// entry 0.
					   		if (variant == 0 && menuIndex == 0) {
					   			layoutRing8(); //恢复
					   		}
					   	}
				     		break;
				     	default:
				      	}
			    	}
			      	break;
			    
			    case 4:
			    	updateStageAnim();
			     	// songStarted is a phase flag: 0 while the entry animation runs, 1 once the
			     	// song plays. The entry runs through animFrameTable twice, each time holding
			     	// the last frame until frameCounter passes 40 (about 1.6 s). Only then do the
			     	// music and the progress thread start.
			     	if (this.songStarted == 0) { //进入场景动画
			     		if (this.stageStarted == 0) {
			     			if(this.animFrameTable != null && ++this.animFrameIndex > this.animFrameTable[0].length - 1) {
			     				this.animFrameIndex = this.animFrameTable[0].length - 1;
			     				if(frameCounter > 40) {
			     					this.animFrameIndex = 0;
			     					frameCounter = 0;
			     					stageStarted = 1;
			     				}
			     			}
			     			break;
			     		}
			     		if(this.animFrameTable != null && ++this.animFrameIndex > this.animFrameTable[0].length - 1) {
			     			this.animFrameIndex = this.animFrameTable[0].length - 1;
			     			if(frameCounter > 40) {
			     				frameCounter = 0;
			     				this.songStarted = 1;
			     				volumeFlag = 0;
			     				startPlayer();
			     				setVolume(volume);
			     				this.playing = true;
			     				this.progressThread = new ProgressThread(this);
			     				this.progressThread.start();
			     			}
			     		}
			     		break;
			     	}
			     	// Notes are moved and judged only while a player exists, so gameplay waits for
			     	// the song that the entry animation starts.
			     	if (this.player != null) { 
			     		if (this.fallingItems != null) {
			     			int i;
			     			// All notes move first and are judged afterwards, so judgement always
			     			// sees this frame's positions.
			     			for (i = 0; i < this.fallingItems.size(); i++) {
			     				((FrameAnimator)fallingItems.elementAt(i)).advance();
			     			}
			     			for (i = 0; i < this.fallingItems.size(); i++) { //查询所有音符
				     			FrameAnimator note = (FrameAnimator)fallingItems.elementAt(i);
				     			// In auto play a note scores as perfect when its centre is exactly
				     			// at y 272, and it flashes its lane as a keypress would.
				     			if (this.noteMode == 0) { //自动演奏
				     				int stampY = note.y + note.height / 2;
				     				byte j = note.lane; 
				     				if (stampY == 272) {
					                        this.noteLanes[j][7] = 0;
					                        this.noteLanes[j][4] = 0;
					                        this.perfectCount += 1;
					                        this.activeLane = j;
					                        setLastHit((byte) 0);
					                        note.phase = 1;
				                            onHitScored();
				     				}
				     				if(note.phase == 1)
				     					fallingItems.removeElementAt(i);
		                        } else {
		                        	// Notes that handleNoteHit marked as hit are removed here, one
		                        	// frame after the key.
		                        	if (note.phase == 1) {
		                        		fallingItems.removeElementAt(i); //移除音符
		                        		continue;
		                        	}
		                        	// A note whose top passes 40 pixels above the bottom edge (280
		                        	// on a 320-pixel screen) is a miss: its removal breaks the
		                        	// combo and takes 10 from the meter.
		                        	if (note.y > Draw.screenHeight - 40) { //漏掉音符
		                        		fallingItems.removeElementAt(i);
										setLastHit((byte) 3);
	                                    this.missCount ++;
		                        		// A life is lost only when the meter is already empty.
		                        		// With a meter of 25, a miss leaves 15 and keeps all
		                        		// lives. At 0 lives the song ends as a failure and goes to
		                        		// results.
		                        		if (this.comboMeter <= 0) {
		                        				this.lives --;
		                        				if (this.lives <= 0) {
		                        					this.playing = false;
		                        					this.failFlag = 1;
		                        					this.setPendingAction((byte) 8, (byte) 8, (byte) 4);
		                        				}
		                        		}
		                        		this.addMeter((byte) -10);
		                        		if (this.bestCombo < this.currentCombo) {
		                        			this.bestCombo = this.currentCombo;
		                        		}
		                        		this.currentCombo = 0;
		                        	}
		                        }
				     		}
			     		}
			     		updateLaneTimers(); //更新轨道
			     		updateNoteAction();
			     		updateComboMeter();
			     		// The song ends when songTime reaches the song length, or when beatIndex
			     		// has passed noteCount and no notes remain. Results follow 50 frames (2
			     		// s) later.
			     		if(this.songTime >= this.songLength || (this.beatIndex > this.noteCount && this.fallingItems != null && this.fallingItems.size() == 0)) {
			     				// finishTimer counts frames once an end condition holds; at 50 the
			     				// transition to results begins.
			     				this.finishTimer++;
			     				if(this.finishTimer >= 50) {
			     					this.playing = false;
			     					this.setPendingAction((byte) 8, (byte) 8, (byte) 4);
			     				}
			     			}
			     	}
			     	break;
			    case 6:
			     	updateTimers();
			     	// modeFrame walks through modeTimes once and then stays on the last entry.
			     	this.modeFrame += 1;
			     	if(this.modeFrame > this.modeTimes.length - 1) {
			     		this.modeFrame--;
			     	}
			     	// The mark is one full box of modeCellW × modeCellH characters plus
			     	// modeCounter more rows; each time charPos reaches it, modeCounter counts one
			     	// more row of text.
			     	if (this.charPos == (this.modeCellW * this.modeCellH) + (this.modeCounter) * this.modeCellW) {
			     		this.modeCounter++; 
			     	}	
			     	break;
			    case 7: 
			     	updateTimers();
			     	this.modeFrame += 1;
			     	if (this.modeFrame > this.modeTimes.length - 1) {
			     		this.modeFrame--;
			     	}
			     	break;
			    case 8: 
			    	updateTimers();
			    	// shakeCounter counts down from 4 one per frame after the first 10 frames. The
			    	// two flashes start at frames 10 and 15, then cycle 7 frames at one step per 3
			    	// frames.
			    	if (frameCounter > 10) {
			    		// Counts down to -1 and then stops.
			    		if(this.shakeCounter >= 0) {
			    			this.shakeCounter -= 1;
			    		}
			    	}
			    	if(flashOnA == 1) {
			    		if(frameCounter % 10 == 0) {
			    			flashOnA = 0;
			    		}
			    	}
			    	if(flashOnB == 1) {
			    		if(frameCounter % 15 == 0) {
			    			flashOnB = 0;
			    		}
			    	}
			    	if(flashOnA == 0) {
			    		if(frameCounter % 3 == 0) {
			    			flashFrameA = (byte)((flashFrameA + 1) % 7);
			    		}
			    	}
			    	if(flashOnB == 0) {
			    		if(frameCounter % 3 == 0) {
			    			flashFrameB = (byte)((flashFrameB + 1) % 7);
			    		}
			    	}
			    	break;
			    	 
			    case 9: //剧情
			     		// introState 0, 1 and 2 are the animated intro of story stage 0; -1 means
			     		// the dialogue is showing, which only moves helpSubIndex and the stage
			     		// backdrop.
			     		if(this.introState >= 0) {
			     			if(this.introParticles != null) {
			     				SpriteSet particles = this.introParticles;
			     				// Particles come from particles.pool: amount 0 to 3 makes a leaf on
			     				// activeItems, 4 to 7 slow snow and 8 to 9 fast snow on items.
			     				if(particles.state == 2 && particles.visible && Draw.randomInt(0, 5) == 0) { //随机生成雪花和落叶
			     					for(int i = 0; i < 2; i++) {
			     						if(particles.pool.size() > 0) {
			     							Shot temp = (Shot)(particles.pool.firstElement());
			     							temp.posY = Draw.randomInt(particles.originY - 20, particles.originY);
			     							int amount = Draw.randomInt(0, 10);
			     							if(amount < 4) { //落叶动画
			     								temp.kind = 2;
			     								temp.speedY = 1;
			     								temp.posX = Draw.randomInt(0, particles.spriteWidth) - particles.originX;
			     								particles.activeItems.addElement(temp);
			     								particles.pool.removeElementAt(0);
			     							} else if(amount < 8) { //雪花动画
			     								temp.kind = 3;
			     								temp.speedY = 2;
			     								temp.posX = Draw.randomInt(0, particles.spriteWidth);
			     								particles.items.addElement(temp);
			     								particles.pool.removeElementAt(0);
			     							} else if(amount < 10) {
			     								temp.kind = 3;
			     								temp.speedY = 3;
			     								temp.posX = Draw.randomInt(0, particles.spriteWidth);
			     								particles.items.addElement(temp);
			     								particles.pool.removeElementAt(0);
			     							}
			     							temp.limitY = 0;
			     							temp.moveCounter = 0;
			     						}
			     					}
			     				}
			     				// Particles whose move() returns false go back to the pool, and i
			     				// is stepped back so that the next particle, which has moved into
			     				// slot i, is not skipped.
			     				for(int i = 0;i < particles.items.size();i++) {
			     					Shot temp = (Shot)(particles.items.elementAt(i));
			     					if(!temp.move()) {
			     						particles.pool.addElement(temp);
			     						particles.items.removeElementAt(i);
			     						i--;
			     					}
			     				}
			     				for(int i = 0;i < particles.activeItems.size();i++) {
			     					Shot temp = (Shot)(particles.activeItems.elementAt(i));
			     					if(!temp.move()) {
			     						particles.pool.addElement(temp);
			     						particles.activeItems.removeElementAt(i);
			     						i--;
			     					}
			     				}
			     			}
			     			// Phase 0 first fades in one step every 3 frames until introTimer
			     			// reaches fadeColors.length − 2. Then introStep cycles through
			     			// fadeColors once for each intro text. With eight intro texts,
			     			// introIndex goes from -1 up to 4 before phase 1 starts and the
			     			// particles are released.
			     			if(this.introState == 0) {
			     				if(this.introTimer < Draw.fadeColors.length - 2) {
			     					if(frameCounter % 3 == 0) {
			     						this.introTimer++;
			     					}
			     					break;
			     				}
			     				if(frameCounter % 3 == 0) {
			     					this.introStep += 1;
			     				}
			     				if(this.introStep > (byte)(Draw.fadeColors.length - 1)) {
			     					this.introStep = 0;
			     					if(this.introIndex < this.introTexts.length - 4) {
			     						this.introIndex++;
			     						frameCounter = 0;
			     						break;
			     					}
			     					this.introState = 1;
			     					this.introIndex = 0;
			     					this.introStep = 0;
			     					this.introParticles.release();
			     					this.introParticles = null;
			     					frameCounter = 0;
			     					this.introTimer = 0;
			     				}
			     				break;
			     			}
			     			// In phase 1, timer 0 waits 10 frames and 1 steps introIndex through
			     			// introData[1] and then introSubIndex to 1. Timer 2 waits until frame
			     			// 30, and 3 fades to white through fadeColors.
			     			if(this.introState == 1) {
			     				if(this.introTimer == 1) {
			     					if(++this.introIndex > this.introData[this.introState].length - 1) {
			     						this.introIndex = (byte)(this.introData[this.introState].length - 1);
			     						if(frameCounter % 5 == 0 && ++this.introSubIndex > 1) {
			     							this.introSubIndex = 1;
			     							this.introTimer = 2;
			     							frameCounter = 0;
			     						}
			     					}
			     					break;
			     				}
			     				if(this.introTimer == 0) {
			     					if(frameCounter > 10) {
			     						this.introTimer = 1;
			     					}
			     					break;
			     				}
			     				if(this.introTimer == 2) {
			     					if(frameCounter == 30) {
			     						this.introTimer = 3;
			     					}
			     					break;
			     				}
			     				if(this.introTimer == 3 && frameCounter % 3 == 0) {
			     					this.introStep += 1;
			     					if(this.introStep > (byte)(Draw.fadeColors.length - 1)) {
			     						this.introStep = (byte)(Draw.fadeColors.length - 1);
			     						this.introState = 2;
			     						this.introTimer = 0;
			     						this.introSubIndex = 0;
			     					}
			     				}
			     				break;
			     			}
			     			// Phase 2 steps introSubIndex once a frame past introData[2].length −
			     			// 2, waits 80 frames, then steps it every second frame through
			     			// introData[3]. At the end it shows the dialogue, starts the dialogue
			     			// music and frees the particles.
			     			if(this.introState == 2) {
			     				if(this.introTimer == 0) {
			     					if(++this.introSubIndex > this.introData[2].length - 2) {
			     						this.introTimer = 1;
			     						frameCounter = 0;
			     					}
			     					break;
			     				}
			     				if(this.introTimer == 1) {
			     					if(frameCounter > 80) {
			     						this.introTimer = 2;
			     						this.introSubIndex = 0;
			     					}
			     					break;
			     				}
			     				if(this.introTimer == 2 && frameCounter % 2 == 0 && ++this.introSubIndex > this.introData[3].length - 1) {
			     					this.introState = -1;
			     					startMusicForState(9);
			     					releaseIntroParticles();
			     				}
			     			}
			     			break;
			     		}
			     		// helpSubIndex is set to -1 whenever a new dialogue text starts, and here
			     		// counts up to 2 and stops.
			     		if(this.helpSubIndex < 2) {
			     			this.helpSubIndex++;
			     		}
			     		updateStageAnim();
				     	break;
			    case 10: //选歌界面
			     updateTimers();
			     break;
			    case 11: 
			     // After 50 frames, row 3's value climbs by its step until it reaches its target.
			     // Row 4's value then falls with a step that grows by 3 each frame. Starting from
			     // 240 with step 4, it falls by 7, 10, 13 and so on, passes -20 on the twelfth
			     // fall and is clamped. topAnim[0][3] then walks topAnim[2], and topAnim[0][4] = 1
			     // marks the end.
			     if(frameCounter > 50) {
			     if(this.topAnim[3][0] < this.topAnim[3][2]) {
			     	this.topAnim[3][0] += this.topAnim[3][1];
			     } else {
			    	 if(this.topAnim[4][0] > this.topAnim[4][2]) {
			    		 this.topAnim[3][0] = this.topAnim[3][2];
			    		 this.topAnim[4][1] += 3;
			    		 this.topAnim[4][0] -= this.topAnim[4][1];
			    	 } else {
			    		 this.topAnim[4][0] = this.topAnim[4][2];
			    		 this.topAnim[0][3]++;
			    		 if(this.topAnim[0][3] > this.topAnim[2].length - 1) {
			    			 this.topAnim[0][3] = this.topAnim[2].length - 1;
			    			 this.topAnim[0][4] = 1;
			    		 }
			    	 }
			     }
			 }
			     // topAnim[0][2] cycles 0..13 and topAnim[0][1] toggles every 3 frames;
			     // topAnimFrame cycles 0..3 every 5 frames.
			     if(frameCounter % 3 == 0) {
			    	 this.topAnim[0][2] = (this.topAnim[0][2] + 1) % 14;
			    	 this.topAnim[0][1] = (this.topAnim[0][1] + 1) % 2;
			     }
			     if(frameCounter % 5 == 0) {
			    	 this.topAnimFrame = (byte)((this.topAnimFrame + 1) % 4);
			     }
			     updateTimers();
			     break;
			    case 12: 
			     // Runs the tutorial practice step named by the current stage kind. Kind 5 only
			     // animates the key hint: keyFrame cycles modulo stageKeyTimes.length / 2 − 1,
			     // which is 8 with eighteen entries.
			     switch(this.stageKinds[this.stageKindIndex]) {
			    	case 5:
			     	if(frameCounter % 2 == 0) {
			     		this.keyFrame = (byte)((this.keyFrame + 1) % ((this.stageKeyTimes.length / 2) - 1));
			     	}
			     	break;
			    	case 6:
			     	// Kind 6 has no meter or auto play: notes are spawned, moved and judged until
			     	// each lane has been played.
			     	if(this.fallingItems != null) {
			     		int i;
			     		for (i = 0; i < this.fallingItems.size(); i++) {
			     				((FrameAnimator)fallingItems.elementAt(i)).advance();
			     		}
			     	}
			     	updateLaneTimers(); //更新轨道
		     		updateNoteAction();
		     		updateFallingNotes();
		     		spawnLaneNote();
			     	break;
			    	case 7:
			    	case 8: 
			     	// Kinds 7 and 8 also drain the meter, since they include auto play.
			     	if(this.fallingItems != null) {
			     		int i;
			     		for (i = 0; i < this.fallingItems.size(); i++) {
			     				((FrameAnimator)fallingItems.elementAt(i)).advance();
			     		}
			     	}
			     	updateLaneTimers(); //更新轨道
		     		updateNoteAction();
		     		updateFallingNotes();
		     		spawnLaneNote();
		     		updateComboMeter();
		     		if(frameCounter % 2 == 0) {
			     		this.keyFrame = (byte)((this.keyFrame + 1) % ((this.stageKeyTimes.length / 2) - 1));
			     	}
			     	break;
			     	default:
			     }
			     updateStageAnim();
			     break;
			    case 13: 
			     updateTimers();
			     break;
			     default:
			    }
			// serviceRepaints waits until the requested paint has finished, so drawing never
			// overlaps the next update.
			repaint(); //重新绘制整个可视组件 
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - startTime;
			// Only the remaining part of the frame is slept; a pass that takes longer than 40 ms
			// starts the next one at once, with no catch-up.
			if (elapsed < frameDelayMs) 
				Thread.sleep(frameDelayMs - elapsed); //时差相减
		   }
		} catch (InterruptedException e) {
		 return;
		}
	}
	  
	/**
	 * The negative key codes are paired with number keys: -1 with 2, -2 with 8, -3 with 4, -4 with
	 * 6 and -5 with 5, while -6 and -7 act as confirm and back. An open dialog takes every key and
	 * returns early, so the screen below gets no input.
	 */
	protected final void keyPressed(int keyCode) {
		if (dialogType > 0) {
		     switch (keyCode) {
		      // Back closes any dialog. Only type 4 does more: it records progress from the
		      // current song and returns to the main menu.
		      case -7: 
		       if(dialogType == 4) {
		    	   // bestStage takes the current song whenever the song is at least bestStage; for
		    	   // song 3 with bestStage 2, 3 + 1 > 2 makes it 3.
		    	   if(this.selectedLevels[selectedIndex] + 1 > bestStage) {
		    		   bestStage = this.selectedLevels[selectedIndex];
		    	   }
		    	   if(this.bestStage > this.bestLevel) {
		    		   this.bestLevel = this.bestStage;
		    	   }
		    	   setPendingAction((byte) 3, (byte) 3, (byte) 8);
		       }
		       clearDialog();
		       break;
		      case -6: 
		       // Types 1 and 3 save and go straight to the exit screen; type 2 leaves play for the
		       // main menu; type 4 moves to the next song or stage; type 5 starts a new story from
		       // stage 0.
		       if (dialogType == 1) {
		        System.out.println("exitID" + dialogType);
		        saveRecord();
		        applyTransition((byte) 17);
		       } else if (dialogType == 2) {
		        System.out.println("exitID" + dialogType);
		        this.playing = false;
		        setPendingAction((byte) 3, (byte) 3, (byte) 4);
		       } else if (dialogType == 3) {
		        System.out.println("exitID" + dialogType);
		       saveRecord();
		       applyTransition((byte) 17);
		       } else if (dialogType == 4) {
		        System.out.println("exitID" + dialogType);
		        advanceStage();
		       } else if (dialogType == 5) {
		        System.out.println("exitID" + dialogType);
		        this.playMode = 0;
		        this.stage = 0;
		        this.selectedIndex = 0;
		        // The new stage 0 is not saved here; it is stored with the next saveRecord.
		        setPendingAction((byte) 9, (byte) 9, (byte) 3);
		       }
		       clearDialog();
		       break;
		      default:
		     }
		     return;
		}
			switch (screenState) {
		    case 1:
		     MenuScreen.handleKey(keyCode);
		     break;
		    case 3: 
		    // Ring keys are taken only when no rotation or open/close animation is running.
		    if (moveDirection == -1 && pendingAnim == -1) {
		      switch (this.menuLevel) {
		      case 0: 
		    	  switch (keyCode) {
		      case -5: 
		      case KEY_NUM5: 
		    	  // On the eight-row ring, entry 0 closes it and opens the four-row ring, entry
		    	  // length − 3 opens the link, entry length − 2 asks to exit, and entries 1 to 4
		    	  // open submenus through menuLevel (1 songs, 2 volume, 3 help, 4 and 5 back
		    	  // only).
		    	  if(variant == 0) {
		    		  if (menuIndex == 0)
		                this.pendingAnim = 1;
		              else if (menuIndex == orbitPositions.length - 3)
		                this.midlet.openLink();
		              else if (menuIndex != orbitPositions.length - 2) {
		                this.menuLevel = menuIndex;
		                this.subMenuIndex = 0;
		              } else
		            	  setDialog((byte) 1);
		    	  } else {
		    		  // On the four-row ring, entry 0 continues the story if stage is above 0 and
		    		  // otherwise shows the "no save" dialog; entry 1 asks for a new start; entry
		    		  // 2 opens free-play song select.
		    		  if(menuIndex == 1) {
		    			  setDialog((byte)5); 
		    		  } else if(menuIndex == 2) {
		    			 this.playMode = 1;
		    			 setPendingAction((byte) 10, (byte) 10, (byte) 3);
		    		  } else if(menuIndex == 0) {
		    			  if(this.stage > 0) {
		    				  this.playMode = 0;
		    				  setPendingAction((byte) 9, (byte) 9, (byte) 3);
		    			  } else {
		    				  setDialog((byte)6); 
		    			  }
		    		  }
		    	  }
		        break;
		       case -7: 
		    	  if(variant == 1) {
		              this.pendingAnim = 1;
		    		  }
		        break;
		       case KEY_NUM6: 
		       case -4: 
		    	   this.moveDirection = 6;
		    	   // menuIndex wraps over length − 1 entries, one for each non-centre row: 0..6 on
		    	   // the eight-row ring and 0..2 on the four-row ring.
		    	   if (++menuIndex > orbitPositions.length - 2) {
		    		   menuIndex = 0;
		    	   }
		    	   break;
		       case KEY_NUM4: 
		       case -3: 
		    	   this.moveDirection = 4;
		    	   if (--menuIndex < 0) {
		    		   menuIndex = (byte) (orbitPositions.length - 2);
		    	   }
		    	   break;
		       default: 
		      }
		      break;
		      case 1: //选歌
		    	  switch (keyCode) {
		    	  case -7:
		    		  this.menuLevel = 0;
		    		  break;
		    	  case KEY_NUM6:
		    	  case -4:
		    		  if (++this.subMenuIndex > this.menuTitles.length - 1) {
		    			  this.subMenuIndex = 0;
		    		  }
		    		  break;
		    	  case KEY_NUM4:
		    	  case -3:
		    		  if (--this.subMenuIndex < 0) {
		    			  this.subMenuIndex = (byte) (this.menuTitles.length - 1);
		    		  }
		    		  break;
		    	  default:
		    	  }
		    	  break;
		      case 2: //音量
		       switch (keyCode) {
		       case -4: 
		       case KEY_NUM6: 
		        // Volume moves in steps of 20 within 0..100. Raising it from mute clears
		        // volumeFlag and restarts the menu music if no player exists.
		        this.volume += 20;
		        if (this.volume >= 100) {
		         this.volume = 100;
		        }
		        if (volumeFlag == 1) {
		          volumeFlag = 0;
		          if (playerActive() == 0) {
		           startMusicForState(3);
		          } else {
		           setVolume(this.volume);
		          }
		         } else if (playerActive() != 0) {
		          setVolume(this.volume);
		         }
		         break;
		        case -3: 
		        case KEY_NUM4: 
		        	this.volume -= 20;
		        // Reaching 0 sets the mute flag, and leaving the submenu at 0 also closes the
		        // player.
		        if (this.volume <= 0) {
		         this.volume = 0;
		         volumeFlag = 1;
		       }
		       if (playerActive() != 0) {
		         setVolume(this.volume);
		        }
		        break;
		       case -7: 
		       	if(volume == 0){
		       		volumeFlag = 1;
		       		closePlayer();
		       	}
		       	this.menuLevel = 0;
		         break;
		       default: 
		      }
		      break;
		case 3: //帮助
		    	  switch (keyCode) {
		    	  case KEY_NUM6: 
		    	  case -4: 
		    		  // Paging in steps over the pages of the current help file. Past its last
		    		  // page the next file is split and shown from page 0, except on the last file
		    		  // (helpCount − 1), where the page stays put. textPageOffset keeps counting
		    		  // across files. A page holds (dialogWidth / charSpacing) × (dialogHeight /
		    		  // lineHeight) characters.
		    		  if (++this.textPage > this.helpLines.length - 1) {
		    			  if (this.fileIndex == this.helpCount - 1) {
		    				  this.textPage -= 1;
		    			} else {
		    			  	this.textPageOffset++;
		    			  	this.helpLines = splitText(this.helpFiles[(++this.fileIndex)], (this.dialogWidth / Draw.charSpacing) * (this.dialogHeight / Draw.lineHeight));
		    			  	this.textPage = 0;
		    			  } 
		    		  } else {
		    			  this.textPageOffset++;  
		    			}
		    		  break;
		    	  case KEY_NUM4: 
		    	  case -3: 
		    		  // Before the first page, file 0 stays at page 0; any later file goes back to
		    		  // the previous file's last page.
		    		  if (--this.textPage < 0) {
		    			  if(this.fileIndex == 0) {
		    				this.textPage = 0;
		    			  	this.textPageOffset = 0;
		    			  }else {
		    				  this.textPageOffset--; 
		    				  this.helpLines = splitText(this.helpFiles[(--this.fileIndex)], (this.dialogWidth / Draw.charSpacing) * (this.dialogHeight / Draw.lineHeight));
		    				  this.textPage = this.helpLines.length - 1;
		    			  }
		    	  } else {
		    		  this.textPageOffset--; 
		    	  	}
		    		  break;
		    	  // Leaving help resets to file 0, page 0, so the next visit starts from the
		    	  // beginning.
		    	  case -7: 
		    		  this.menuLevel = 0;
		    		  this.fileIndex = 0;
		    		  this.textPageOffset = 0;
		    		  this.textPage = 0;
		    	      this.helpLines = splitText(this.helpFiles[this.fileIndex], this.dialogWidth / Draw.charSpacing * (this.dialogHeight / Draw.lineHeight)); 
		    	      break;
		    	  default:
		    	  }
		    	 break;
		      case 4:
		      case 5:
		    	  if (keyCode == -7) {
		    		  this.menuLevel = 0;
		    	  }
		    	  break;
		      default:
		      }
		    }
		    break;
		    case 4: 
		         // Play keys count only once the entry animation has started the song.
		         if (this.songStarted != 0) {
		        	 switch (keyCode) {
		        	 // Back quits the song as a failure and goes to results; the soft key opens
		        	 // the pause menu without a transition, so the play resources stay loaded.
		        	 case -7: 
		        		 this.playing = false;
		        		 this.failFlag = 1;
		        		 this.setPendingAction((byte) 8, (byte) 8, (byte) 4);
		        		 break;
		        	 case -6: 
		        		 this.pauseMenu();
		        		 break;
		        	 case KEY_NUM0: 
		        		 // Key 0 starts auto play only at a full meter.
		        		 if(this.comboMeter >= 100) {
		        			 this.noteMode = 0;
		        		 }
		        		 break;
		        	 // Keys 4, 5 and 6 play lanes 0, 1 and 2 and mark the lane key as held.
		        	 case KEY_NUM4: 
		        		 this.noteLanes[0][5] = 0;
		        		 this.activeLane = 0;
		        		 this.handleNoteHit((byte)0);
		        		 break;
		        	 case KEY_NUM5: 
		        		 this.noteLanes[1][5] = 0;
		        		 this.activeLane = 1;
		        		 this.handleNoteHit((byte)1);
		        		 break;
		        	 case KEY_NUM6: 
		        		 this.noteLanes[2][5] = 0;
		        		 this.activeLane = 2;
		        		 this.handleNoteHit((byte)2);
		        		 break;
		        	 default:
		        	 }
		         }
		         break;
		    case 5: //暂停菜单
		         switch (menuLevel) {
		         case 0: 
		          switch (keyCode) {
		          case KEY_NUM8: 
		          case -2: 
		           // The pause menu has four entries, 0..3, and wraps at both ends.
		           if (++this.menuIndex > 3)
		            this.menuIndex = 0;
		           break;
		          case KEY_NUM2: 
		          case -1: 
		           if (--this.menuIndex < 0) {
		        	   this.menuIndex = 3;
		           	}
		           break;
		          case -5: 
		          case KEY_NUM5: 
		           switch (this.menuIndex) {
		           // 0 asks to return to the main menu, 1 resumes play, and 2 and 3 open the
		           // settings and help submenus through menuLevel.
		           case 0: 
		        	   this.setDialog((byte) 2);
		        	   break;
		           case 1: 
		        	   this.releasePauseMenu();
		        	   break;
		           case 2: //游戏设置
		           case 3: //游戏帮助
		        	   this.menuLevel = this.menuIndex;
		        	   break;
		           default:
		           }
		           break;
		          default:
		          }
		          break;
		         case 2: 
		          switch (keyCode) {
		          case KEY_NUM6: 
		          case -4: 
		           // Volume here only changes the number; releasePauseMenu applies it to the
		           // player on resume.
		           this.volume += 20;
		           if (this.volume >= 100) {
		            this.volume = 100;
		           }
		           break;
		          case KEY_NUM4: 
		          case -3: 
		           this.volume -= 20;
		           if (this.volume <= 0) {
		            this.volume = 0;
		           }
		           break;
		          case -7: 
		           this.menuLevel = 0;
		           break;
		          default:
		          }
		          break;
		         	case 3: 
		        	  switch (keyCode) {
		        	  case KEY_NUM6: 
		        	  case -4: 
		        		  // Same paging rules as the main-menu help.
		        		  if (++this.textPage > this.helpLines.length - 1) {
		        			  if (this.fileIndex == this.helpCount - 1) {
		        				  this.textPage -= 1;
		        			} else {
		        			  	this.textPageOffset++;
		        			  	this.helpLines = splitText(this.helpFiles[(++this.fileIndex)], (this.dialogWidth / Draw.charSpacing) * (this.dialogHeight / Draw.lineHeight));
		        			  	this.textPage = 0;
		        			  } 
		        		  } else {
		        			  this.textPageOffset++;  
		        			}
		        		  break;
		        	  case KEY_NUM4: 
		        	  case -3: 
		        		  if (--this.textPage < 0) {
		        			  if(this.fileIndex == 0) {
		        				this.textPage = 0;
		        			  	this.textPageOffset = 0;
		        			  }else {
		        				  this.textPageOffset--; 
		        				  this.helpLines = splitText(this.helpFiles[(--this.fileIndex)], (this.dialogWidth / Draw.charSpacing) * (this.dialogHeight / Draw.lineHeight));
		        				  this.textPage = this.helpLines.length - 1;
		        			  }
		        	  } else {
		        		  this.textPageOffset--; 
		        	  	}
		        		  break;
		        	  case -7: 
		        		  this.menuLevel = 0;
		        		  this.fileIndex = 0;
		        		  this.textPageOffset = 0;
		        		  this.textPage = 0;
		        	      this.helpLines = splitText(this.helpFiles[this.fileIndex], this.dialogWidth / Draw.charSpacing * (this.dialogHeight / Draw.lineHeight)); 
		        	      break;
		        	  default:
		        	  }
		        	  break;
		         default:
		          }
		         break;
		    case 6:  
		    	handleModeKey(keyCode);
		    	break;
		    case 7: 
		    	handleModeKey(keyCode);
		    	break;
		    case 8: //结算界面
		    	switch (keyCode) {
		    	case -7: 
		    		// In free play, a score above the stored best for this song opens the name
		    		// form, and the screen returns to song select either way. The stored best is
		    		// at savedInts[(song << 1) + 1], so song 3 uses index 7.
		    		if (this.playMode == 1) { //自由模式
		    			if(this.savedInts != null && this.score > this.savedInts[((this.selectedLevels[0] << 1) + 1)]) {
		    				midlet.buildNameForm();
		    				midlet.display.setCurrent(midlet.form);
		    			}
		    			setPendingAction((byte) 10, (byte) 10, (byte) 8); //返回选歌界面
		    			break;
		    		} 
		    		// In the story, a rating below the song's requirement, or a failure, leads to
		    		// the retry screen (state 7). From stage 5 on, the last mode screen (state 6)
		    		// follows. Otherwise progress is recorded and the main menu returns.
		    		if(this.unlockRequirements != null && this.unlockRequirements[(this.selectedLevels[this.selectedIndex] << 1) + 1] > this.rating || this.failFlag != 0) {
		    			setPendingAction((byte) 7, (byte) 7, (byte) 8);
		    			break;
		    		}
		    		if(this.stage >= 5) {
		    			setPendingAction((byte) 6, (byte) 6, (byte) 8);
		    			break;
		    		}
		    		if(this.selectedLevels != null) {
		    			if(this.selectedLevels[this.selectedIndex] + 1 > this.bestStage)
		    			   this.bestStage = this.selectedLevels[this.selectedIndex];
		    		}
		    		if(this.bestStage > this.bestLevel) {
		    			this.bestLevel = this.bestStage;
		    		}
		    		setPendingAction((byte) 3, (byte) 3, (byte) 8);
		    		break;
		    	case -6: 
		    	case -5: 
		    	case KEY_NUM5: 
		    		// Confirm continues the story only after a pass; free play and failed runs
		    		// ignore it.
		    		if (this.playMode == 0 && this.failFlag == 0) {
		    			this.advanceStage();
		    		}
		    		break;
		    	default:
		    }
		    break;
		    case 9:
		    	switch (keyCode) {
		    	case -7: 
		    		// Back skips the intro straight to the dialogue and its music.
		    		if (introState > -1) {
		    			introState = -1;
		    			startMusicForState(9);
		    			releaseIntroParticles();
		    		}
		    		break;
		    	case -5: 
		    	case KEY_NUM5: 
		    		// Dialogue keys are ignored while the intro is still animating.
		    		if (this.introState != -1) {
		    			break;
		    		}
		    		// A fully shown line moves on to the next line, or to the next text after the
		    		// last line; once the texts run out, the stage's song loads. A partly shown
		    		// line is completed at once.
		    		if (this.charPos == this.helpLines[this.linePos].length()) {
		    			if (linePos < helpLines.length - 1) {
		    				linePos++;
		    				charPos = 0;
		    			} else {
		    				this.helpIndex += 1;
		    				if (helpIndex >= helpCount) {
		    					setPendingAction((byte) 4, (byte) 4, (byte) 9);
		    					break;
		    				}
		    				this.helpLines = splitText(this.helpTexts[this.helpIndex], this.textWidth / Draw.charSpacing * (this.textHeight / Draw.lineHeight));
		    				linePos = 0;
		    				charPos = 0;
		    				this.helpSubIndex = -1;
		    			}
		    		} else if (charPos < helpLines[linePos].length()) {
		    			charPos = helpLines[linePos].length();
		    		}
		    		//教学关：对话推进到对应提示时进入练习
		    		if(stage == 0 && this.helpIndex == this.stageKinds[this.stageKindIndex]) {
		    			if(this.helpIndex == 5) {
		    				this.comboMeter = 100;
		    			} else if(this.helpIndex == 6) {
		    				this.songStarted = 1;
		    			} else if(this.helpIndex == 7) {
		    				this.comboMeter = 100;
		    				this.songStarted = 1;
		    				this.scheduleIndex = 0;
		    				this.spawnCount = 0;
		    			} else if(this.helpIndex == 8) {
		    				this.comboMeter = 20;
		    				this.noteMode = 0;
		    			}
		    			setScreenState((byte) 12);
		    		}
		    		break;
		    	default:
		    	}
		       break;
		      case 10: 
		       // Sub mode 0 picks a song from a grid of rows of three: left and right move by 1,
		       // up and down by 3, and a move that leaves 0..bestLevel is undone. With bestLevel 4
		       // and the cursor on 2, down gives 5 and falls back to 2.
		       if (selectSubMode == 0) { //选歌菜单
		         switch (keyCode) {
		         case -7: 
		          this.setPendingAction((byte) 3, (byte) 3, (byte) 10);
		          break;
		         case -6: 
		         case -5: 
		         case KEY_NUM5: 
		          this.selectSubMode = 1;
		          selectedStage = 0;
		          selectedIndex = 0;
		          selectedDifficulty = 0;
		          selectColumn = 0;
		          // Free play always plays a single song, so selectedIndex stays 0 and
		          // saveStageName can use selectedLevels[0].
		          this.selectedLevels = new byte[] { selectCursor };
		          break;
		         case KEY_NUM6: 
		         case -4: 
		          selectCursor++;
		          if (selectCursor > bestLevel) {
		        	  selectCursor--;
		          }
		          break;
		         case KEY_NUM4: 
		         case -3: 
		          selectCursor--;
		          if (selectCursor < 0) {
		            selectCursor++;
		          }
		          break;
		         case KEY_NUM8: 
		         case -2: 
		          selectCursor += 3;
		          if (selectCursor > bestLevel) {
		        	  selectCursor -= 3;
		          }
		          break;
		         case KEY_NUM2: 
		         case -1: 
		          selectCursor -= 3;
		          if (selectCursor < 0) {
		            selectCursor += 3;
		          }
		          break;
		         default:
		        }
		       } else {
		        switch (keyCode) {
		        case -7: 
		         this.selectSubMode = 0;
		         break;
		        case -6: 
		        case -5: 
		        case KEY_NUM5: 
		         this.selectedIndex = 0;
		         // stageType picks the backdrop set built by loadStageImages.
		         this.stageType = this.selectedStage;
		         // currentDifficulty takes the chosen difficulty, and initNoteLanes keeps it in free
		         // play.
		         this.currentDifficulty = this.selectedDifficulty;
		         setPendingAction((byte) 4, (byte) 4, (byte) 10);
		         break;
		        case KEY_NUM6: 
		        case -4: 
		        	// selectColumn 0 cycles the three backdrops and column 1 the three
		        	// difficulties; up and down switch the column.
		        	if(this.selectColumn == 0) {
		        		if(++selectedStage > 2) {
		        			selectedStage = 0;
		        		}
		        	} else {
		        		if(++selectedDifficulty > 2) {
		        			selectedDifficulty = 0;
		        		}
		        	}
		         break;
		        case KEY_NUM4: 
		        case -3: 
		        	if(this.selectColumn == 0) {
		        		if(--selectedStage < 0) {
		        			selectedStage = 2;
		        		}
		        	} else {
		        		if(--selectedDifficulty < 0) {
		        			selectedDifficulty = 2;
		        		}
		        	}
		         break;
		        case KEY_NUM8: 
		        case -2: 
		    		if(++selectColumn > 1) {
		    			selectColumn = 0;
		    		} 
		    		break;
		        case KEY_NUM2: 
		        case -1: 
		    		if(--selectColumn < 0) {
		    			selectColumn = 1;
		    		} 
		    		break;
		        default:
		        }
		       }
		       break;
		      case 11: 
		        switch (keyCode) {
		            case -5: 
		            case KEY_NUM5: 
		            // The first press jumps every moving value to its end and marks the animation
		            // done; a second press returns to the main menu.
		            if(this.topAnim[0][4] == 0) { //跳过排行榜动画
		            	this.topAnim[3][0] = this.topAnim[3][2];
		            	this.topAnim[4][0] = this.topAnim[4][2];
		            	this.topAnim[0][3] = this.topAnim[2].length - 1;
		            	this.topAnim[0][4] = 1;
		            } else {
		           	 this.setPendingAction((byte)3, (byte)3, (byte)11);
		            }
		            break;
		            default:
		          }
		      break;
		    case 12:
		    	// Kind 5 is a hint page that any key leaves; kinds 6 and 8 take lane keys as in
		    	// play; kind 7 only waits for key 0 to start auto play.
		    	switch(this.stageKinds[this.stageKindIndex]) {
		      	case 5:
		      		skipStage();
		      		break;
		      	case 6: 
		      	case 8:
		      		switch(keyCode) {
				      	case KEY_NUM4:
				      		this.noteLanes[0][5] = 0;
			         		this.activeLane = 0;
			         		this.handleNoteHit((byte)0);
				      		break;
				      	case KEY_NUM5:
				      		this.noteLanes[1][5] = 0;
			         		this.activeLane = 1;
			         		this.handleNoteHit((byte)1);
				      		break;
				      	case KEY_NUM6:
				      		this.noteLanes[2][5] = 0;
			         		this.activeLane = 2;
			         		this.handleNoteHit((byte)2);
				      		break;
				      	default:
		      		}
		      		break;
		   	  case 7: 
		   		  switch(keyCode) {
				      case KEY_NUM0:
				    	  noteMode = 0;
				    	  break;
				      default:
		   		  }
		   		  break;
		   	  default:
		      }
		    break;
		    case 13: 
		    	if (keyCode == -7) {
		    		this.setPendingAction((byte) 3, (byte) 3, (byte) 13);
		    	}
		    	break;
		    case 16: //从中断恢复
		    	// -7 returns to the screen that was interrupted and, on a screen where hideNotify
		    	// stops the music, seeks it back to where it stopped and restarts it.
		    	if(keyCode == -7) {
		    		setScreenState(this.previousState);
			  		if(hideStopsMusic()) {
			  			try {
			  				player.setMediaTime(savedMediaTime);
			  				player.start();
			  				setVolume(this.volume);
			  			} catch (MediaException e) {
			  				e.printStackTrace();
			  			}
			  		}
		    	}
		    	break;
		    case 17: 
		    	switch (keyCode) {
		    	case -7: 
		    		this.midlet.notifyDestroyed();
			    	System.gc();
			    	break;
		    	case -6: 
		    		this.midlet.openLink();
		    		this.midlet.notifyDestroyed();
			    	System.gc();
			    	break;
		    	default:
		    	break;
		    	}
		    	break;
		    default:
		    }
		}
		  
		  /**
		   * Releasing a lane key sets that lane's held flag back to 1; keyPressed sets it to 0
		   * when the key goes down.
		   */
		  protected final void keyReleased(int keyCode) {
		  	switch (screenState) {
		    case 4:
		    	if (this.songStarted != 0) {
		    		switch(keyCode) {
		    		case KEY_NUM4:
		    			this.noteLanes[0][5] = 1;
		    			break;
		    		case KEY_NUM5:
		    			this.noteLanes[1][5] = 1;
		    			break;
		    		case KEY_NUM6:
		    			this.noteLanes[2][5] = 1;
		    			break;	
		    		default:
		       }
		      }
		      break;
		    case 12:
			 switch(this.stageKinds[this.stageKindIndex]) {
			    case 6:
			    case 8:
			         switch(keyCode) {
			         case KEY_NUM4:
			     		this.noteLanes[0][5] = 1;
			     		break;
			     	case KEY_NUM5:
			     		this.noteLanes[1][5] = 1;
			     		break;
			     	case KEY_NUM6:
			     		this.noteLanes[2][5] = 1;
			     		break;
			     	default:
			         }
			         break;
			    default:
			   }
			 break;
		    default:
		   }
		}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}

	/**
	 * Saves the song position and stops the music if this screen's music should be stopped, then
	 * shows the interruption notice. setScreenState keeps the screen to return to in
	 * previousState, unless the notice is already showing.
	 */
	protected final void hideNotify() {
		if (hideStopsMusic()) {
			this.savedMediaTime = this.player.getMediaTime();
			pausePlayer();
		}
		setScreenState((byte) 16);
	}

	/** Whether hiding the canvas on the current screen stops the music, and showing it restarts it. */
	private boolean hideStopsMusic() {
		return this.screenState != 5 && this.screenState != 2 && volumeFlag == 0 && this.player != null;
	}

	protected final void showNotify() {
	}

	/**
	 * nextState is the state entered at the end, loadState selects what loadStateResources builds,
	 * and releaseState selects what releaseStateResources frees (the state being left). Resetting
	 * the timer restarts the transition timeline in run().
	 */
	public final void setPendingAction(byte nextState, byte loadState, byte releaseState) {
		this.nextState = nextState; //等待下个场景
		this.loadState = loadState; //等待该场景
		this.releaseState = releaseState; //保存参数
		this.transitionTimer = 0;
		setScreenState((byte) 2); //开始转场
	}
	  
	/**
	 * The music is chosen before the state changes, and the pending load and release states are
	 * cleared so that the timeline cannot act on them again.
	 */
	private void applyTransition(byte state) {
		if (volumeFlag == 0) {
			startMusicForState(state);
		}
		loadState = -1;
		releaseState = -1;
		setScreenState(state);
	}
	  
	/**
	 * Does nothing while muted or at volume 0. Each branch closes any current player and opens
	 * that screen's music. The loop count is 1 to play once or -1 to loop without end. Results
	 * only stop the music, and play (4) starts its own song in loadStateResources and run().
	 */
	public final void startMusicForState(int state) {
		if (volumeFlag == 0 && volume > 0) {
		 switch (state) {
		 case 1: 
		  if (playerActive() != 0) {
		   closePlayer();
		  }
		  if (player == null) {
			   playMidi("kg",1);
		   startPlayer();
		   setVolume(volume);
		  }
		  break;
		 case 9: 
		 case 12:
		     // While the intro is running, the story screen plays the intro music; once it ends,
		     // the dialogue music.
		     if(this.introState >= 0) {
		    	  if (playerActive() != 0) {
		    		  closePlayer();
		    	  }
		    	  if (player == null) {
		    		  playMidi("demo7",-1);
		    		  startPlayer();
		    		  setVolume(volume);
		    	  }
		    	  break;
		      } else {
		    	  if (playerActive() != 0) {
		    		  closePlayer();
		    	  }
		    	  if (player == null) {
		    		  playMidi("demo6",-1);
		    		  startPlayer();
		    		  setVolume(volume);
		    	  }
		    	  break;
		      }
		  case 8: 
			  if(playerActive() != 0) {
				  closePlayer();
			  }
			  break;
		  case 3: 
		  case 10: 
		  case 11: 
		   if (playerActive() != 0) {
		    closePlayer();
		   }
		   if (player == null) {
			   playMidi("demo2",-1);
		    startPlayer();
		    setVolume(volume);
		   }
		   break;
		  case 4: 
		  default:
		  }
		}
	}
	  
	/**
	 * Setting the current state again does nothing. A real change keeps the old state in
	 * previousState and restarts frameCounter, which the per-screen animations count from.
	 */
	public final void setScreenState(byte state) {
		if (this.screenState != state) {
			this.previousState = this.screenState;
			this.screenState = state;
			frameCounter = 0;
			System.gc(); 
		}
	}
	  
	/**
	 * Builds the images and tables needed by the screen being entered. The play screen (4) is the
	 * one case loaded in three pieces, chosen by transitionTimer.
	 */
	private void loadStateResources(int state) {
	  	switch (state) {
	    case 3: 
	    	this.menuImages = new Image[29];
	    	this.imageLoader.loadImages(this.menuImages, "/menu.c", 0,27);
			this.menuImages[27] = this.imageLoader.loadImage("/select.c", 21, 1);
			this.menuImages[28] = this.imageLoader.loadImage("/js.c", 8, 1);
			this.menuButtonImages = new Image[8];
			this.imageLoader.loadImages(this.menuButtonImages,"/kuang.c",0,this.menuButtonImages.length);
			// Coming back from results opens the four-row ring instead of the eight-row one.
			if (this.previousState == 8) {
				this.variant = 1;
				this.pendingAnim = 0;
			    initFourButtonRing();
			} else {
				initEightButtonRing();
			}
			this.dialogWidth = 177;
			this.dialogHeight = 195;
			this.totalPages = 0;
			// totalPages adds the page count of help file 1 and of file fileIndex, and helpLines
			// ends up holding file fileIndex; with fileIndex 0 that is the pages of files 1 and 0.
			this.helpFiles = readTextFileHelp();
			this.helpLines = splitText(this.helpFiles[1],this.dialogWidth / Draw.charSpacing * (this.dialogHeight / Draw.lineHeight));
			this.totalPages += this.helpLines.length;
			this.helpLines = splitText(this.helpFiles[this.fileIndex],this.dialogWidth / Draw.charSpacing * (this.dialogHeight / Draw.lineHeight));
			this.totalPages += this.helpLines.length;
	    	break;
	    case 4: //分步加载游戏资源
	    	if (this.transitionTimer == 30) {
	    		byte index = this.selectedLevels[this.selectedIndex];
	    		this.songStarted = 0;
	    		// Song index i plays music "demo" + (i + 1) once; run() starts it only after the
	    		// entry animation.
	    		playMidi("demo" + (index + 1),1);
	    		this.songLength = this.songLengths[index];
	    		this.transitionTimer = 40;
	    		} else if (this.transitionTimer == 60) {
	    			loadStageImages();
	    			this.transitionTimer = 70;
	    		} else if (this.transitionTimer == 90) {
	    			this.initNoteLanes();
	    			this.transitionTimer = 95;
	    		}
	      break;
	    case 10: 
	     selectSubMode = 0;
	     selectCursor = 0;
	     selectRowStates = new byte[9];
	     this.selectImages = new Image[25];
	     this.imageLoader.loadImages(this.selectImages, "/select.c", 0, 22);
	     this.selectImages[22] = this.imageLoader.loadImage("/menu.c", 0, 1);
	     this.selectImages[23] = this.imageLoader.loadImage("/menu.c", 1, 1);
	     this.selectImages[24] = this.imageLoader.loadImage("/js.c", 8, 1);
	     break;
	    case 5: 
	    	pauseMenu();
	    	break;
	    case 13: 
	    	this.bannerImage = this.imageLoader.loadImage("/menu.c", 0, 1);
	    	break;
	    case 6: 
	    	loadModeScreen((byte)0);
	    	break;
	    case 7: 
	    	loadModeScreen((byte)1);
	    	break;
	    case 8: 
	    	this.resultImages = new Image[20];
	    	this.imageLoader.loadImages(this.resultImages,"/js.c",0,16);
	    	this.resultImages[16] = this.imageLoader.loadImage("/menu.c", 0, 1);
	    	this.resultImages[17] = this.imageLoader.loadImage("/wz.c", 9, 1);
	    	this.resultImages[18] = this.imageLoader.loadImage("/wz.c", 0, 1);
	    	this.resultImages[19] = this.imageLoader.loadImage("/wz.c", 6, 1);
	    	this.shakeCounter = 4;
	    	this.flashOnA = 1;
	    	this.flashOnB = 1;
	    	this.flashFrameB = 0;
	    	this.flashFrameA = 0;
	    	// The combo still running at the end counts towards the best combo shown in the
	    	// results.
	    	if (this.bestCombo < this.currentCombo) {
        		this.bestCombo = this.currentCombo;
	    		}
	    	this.statsSnapshot = new int[] { this.perfectCount,
                 this.okCount,
                 this.goodCount,
                 this.missCount,
                 this.bestCombo,
                 this.score };
	    	//按得分比例评级
	    	if(100 * this.score >= 70 * this.maxScore) {
	    		this.rating = 2;
	    	} else if(100 * this.score >= 40 * this.maxScore) {
	    		this.rating = 1;
	    	} else {
	    		this.rating = 0;
	    	}
	    	// A rating below the song's requirement fails the run even when all lives remain.
	    	if(this.unlockRequirements[(this.selectedLevels[this.selectedIndex] << 1) + 1] > this.rating) {
	    		this.failFlag = 1;
	    	}
	    	// Results are saved every time they are shown.
	    	this.saveRecord();
	    	break;
	    case 11: 
		    topImages = new Image[12];
		    this.imageLoader.loadImages(this.topImages, "/top.c", 0, 3);
		    this.topImages[0] = Draw.loadMapImage("top0");
		    this.topImages[3] = this.imageLoader.loadImage("/menu.c", 0, 1);
		    this.topImages[4] = this.imageLoader.loadImage("/menu.c", 1, 1);
		    this.topImages[5] = this.imageLoader.loadImage("/menu.c", 12, 1);
		    this.topImages[6] = Draw.loadMapImage("top1");
		    this.topImages[7] = Draw.loadMapImage("top2");
		    for(int i = 0; i < 4; i++) {
			    this.topImages[8 + i] = this.imageLoader.loadImage("/top.c", 3 + i, 1);
		    }
		    // 12 × 12 grid with 1 wherever the row plus the column is even, and 0 elsewhere.
		    this.checkerboard = new int[12][12];
		    for (int i = 0; i < this.checkerboard.length; i++) {
			    for (int j = 0; j < this.checkerboard[0].length; j++) {
				    if ((i + j) % 2 == 0) {
				    	this.checkerboard[i][j] = 1;
				    }
			    }
		   }
		    this.topAnim = new int[][] {
			new int[5],
			new int[] {
					230,	144,	222,	166,
					179,	131,	154,	130,
					106,	105,	69,		87,
					29,		58,		0,		48,
					-48,	21,		-88,	11,
					-108,	-11,	-1,		-1,
					-1,		-1,		-1,		-1
			},
			new int[] {
					180,140,100,60,30,20,10,0,5,0
			},
			new int[] {
					Draw.screenHeight - this.topImages[0].getHeight(),2,-40
			},
			new int[] {
					Draw.screenWidth,4,-20
			},
			new int[] {
					18,196
			}
		  };
		   break;
	    case 9: 
	     // The story stage decides its own song list below, so any free-play selection is dropped.
	     if (this.selectedLevels != null) {
	      this.selectedLevels = null;
	     }
	     if(headImages == null) {
	       headImages = new Image[2];
	       this.imageLoader.loadImages(this.headImages, "/head.c", 0, this.headImages.length);
	     } //人物图像
	     textWidth = 113;
	     textHeight = 80;
	     textMarginY = 75;
	     // Dialogue file number stage, for example d003 for stage 3.
	     loadDialogText(stage); //每个关卡的对话
	     this.introState = -1;
	     this.selectedIndex = 0;
	     switch (this.stage) {
	     case 0: 
	    	 this.introTimer = 0;
	    	 if(this.stage == 0) {
	    		 this.introState = 0;
	    		 this.introTexts = new String[] {
	    				"懦 弱","无 能","没 有 自 我",
	    				"被 忽 视","",
	    				"将反复懦弱哭泣的日子抛到",
	    				"后面,我决定","坚强一次！"
	    		 };
	    		 this.introData = new int[][] {
	    				 new int[] {0},
	    				 new int[] {
	    				 240,200,160,
	    				 120,100,80,
	    				 60,40,30,
	    				 20,15,10,
	    				 5,0,0,0,0
	    		 },
	    		 new int[] {
	    				 200,180,150,
	    				 100,50,10,0
	    		 },
	    		 new int[] {
	    				 5,10,15,
	    				 20,25,30,
	    				 35,40
	    		 }
	    		 };
	    		 this.cartoonImages = new Image[3];
	    		 this.imageLoader.loadImages(this.cartoonImages, "/cartoon.c", 0, 2);
				 this.cartoonImages[2] = Draw.loadMapImage("cartoon");
	             this.introParticles = new SpriteSet(2,20,
	            		 0,0,Draw.loadMapImage("0"),Draw.loadMapImage("1"),
	 					Draw.loadMapImage("2"),0xffffff,0,0,17);
	             SpriteSet particles = this.introParticles;
	             particles.originX = 0;
	             particles.originY = 0;
	             particles.spriteWidth = Draw.screenWidth;
	             particles.spriteHeight = Draw.screenHeight - 20;
	             this.introParticles.timer = 1;
	             this.introParticles.visible = true;
	             this.introParticles.finished = false;
	             this.introParticles.originX = 0;
	     }
	     else {
	    	 this.introState = -1;
	     }
	     // Tutorial kinds 5 to 8 match the helpIndex values that keyPressed checks before each
	     // practice step.
	     this.stageKinds = new byte[] {5,6,7,8,10};
	     this.stageKeyTimes = new int[] {16,16,12,12,8,8,4,4,0,0,0,0,0,0,0,0,0,0};
	     this.stageKindIndex = 0;
	     this.keyFrame = 0;
	     this.scheduleIndex = 0;
	     this.spawnCount = 0;
	     this.tutorialHints = new String[] {"\u8bf7\u8ddf\u7740\u8282\u594f\u6309[$4$]\u952e",
	    		 "\u8bf7\u8ddf\u7740\u8282\u594f\u6309[$5$]\u952e",
	    		 "\u8bf7\u8ddf\u7740\u8282\u594f\u6309[$6$]\u952e", "",
	    		 "\u8bf7\u6309$\u786e\u8ba4\u952e$\u7ee7\u7eed",
	    		 "\u6309[$0$]\u952e\u542f\u52a8\u505a\u79c0\u65f6\u95f4"};
	     // Each stage sets its song list and backdrop; stages 3 to 5 hold two songs, which
	     // advanceStage plays in order, and every story song starts at difficulty 0 before
	     // initNoteLanes replaces it with the song's default.
	     this.selectedLevels = new byte[1];
	     stageType = 0;
	     currentDifficulty = 0;
	     break;
	     case 1: 
	     this.selectedLevels = new byte[] {1};
	     stageType = 0;
	     currentDifficulty = 0;
	     break;
	     case 2: 
		 this.selectedLevels = new byte[] {2};
	     stageType = 1;
	     currentDifficulty = 0;
	     break;
	     case 3: 
		 this.selectedLevels = new byte[] {3,4};
	     stageType = 2;
	     currentDifficulty = 0;
	     break;
	     case 4: 
		 this.selectedLevels = new byte[] {5,6};	
		 stageType = 1;
	     currentDifficulty = 0;
	     break;
	     case 5: 
		 this.selectedLevels = new byte[] {7,8};
		 stageType = 0;
	     currentDifficulty = 0;
	     break;
	     default:
	     }
	     this.loadStageImages(); //根据关卡内容调用资源
	     // Only the tutorial needs note lanes during the dialogue; the other stages set them up
	     // when the song loads.
	     if(this.stage == 0) {
	     	this.initNoteLanes();
	     }
	     break;
	    	default:
	  }
	    System.gc();
	}
	  
	/**
	 * Drops the references held by the screen being left so the following System.gc() can reclaim
	 * them; unknown states only trigger the collection.
	 */
	private void releaseStateResources(int state) { //根据不同状态释放资源
		switch (state){
		case 10: 
		    if (this.selectImages != null) {
		     this.selectImages = null;
		    }
		    break;
		case 5: 
			releasePauseMenu();
			break;
		case 13:
			this.bannerImage = null;
			break;
		case 6:
		case 7:	
			this.modeImages = null;
			this.modeKind = 0;
			break;
		case 8: 
		    if (this.resultImages != null){
		      this.resultImages = null;
		    }
		    if(this.digitCounters != null) {
		    	this.digitCounters = null;
		    }
		    break;
		// Besides the dialogue tables and stage images, the intro counters go back to their start
		// values, ready for another run of the intro.
		case 9: 
		    this.helpTitles = null;
			this.helpTexts = null;
			this.helpKinds = null;
			this.headImages = null;
			this.helpIndex = 0;
		    releaseStageImages(); //释放每关资源
		    this.introSubIndex = 0;
		    this.shakeCounter = -1;
		    this.introStep = 0;
		    this.introTimer = 0;
		    this.introIndex = -1;
		    this.introData = null;
		    this.introTexts = null;
		    this.introState = 0;
		    this.cartoonImages = null;
		    break;
		case 4: 
			 releaseStageImages();
			 break;
		case 3: 
		    if (this.menuImages != null) {
		     this.menuImages = null;
		    }
		    this.moveDirection = -1;
		    this.menuIndex = 0;
		    animOffset = 0;
		    animLimit = 88;
		    break;
		case 11: 
		   if(this.topImages != null) {
			   this.topImages = null;
		   }
		   if(this.topAnim != null) {
			   this.topAnim = null;
		   }
		   break;
		default: 
		}
		System.gc();
	}
	  
	private String[] readTextFileHelp() {
		String[] fileLines = readTextFile("/txt/help.xtx");
		this.helpCount = (byte) (fileLines.length - 1);
		this.helpTitles = null;
		this.helpTitles = new String[this.helpCount];
		this.helpKinds = null;
		this.helpKinds = new byte[this.helpCount];
		this.helpTexts = null;
		this.helpTexts = new String[this.helpCount];
		this.helpSubIndex = -1;
		//每行格式：标题=种类=内容
		for (byte i = 0; i < this.helpCount; i = (byte) (i + 1)) {
			int firstEq = fileLines[(i + 1)].indexOf("=");
			int secondEq = fileLines[(i + 1)].indexOf("=", firstEq + 1);
			this.helpTitles[i] = fileLines[(i + 1)].substring(0, firstEq);
			this.helpKinds[i] = (byte) Integer.parseInt(fileLines[(i + 1)].substring(firstEq + 1, secondEq));
			this.helpTexts[i] = fileLines[(i + 1)].substring(secondEq + 1);
		}
		return this.helpTexts;
	  }
	  
	/**
	 * Resets the menu to the four-row ring: the centre and three buttons, an opening radius of 70
	 * and the first entry selected.
	 */
	private void initFourButtonRing() {
		this.menuLevel = 0; //目录等级初始值
		this.orbitPositions = new int[4][3];
		this.moveDirection = -1;
		this.menuIndex = 0;
		animOffset = 0; 
		animLimit = 70;
		layoutRing4(); //界面绘制
	}
	  
	/**
	 * Every row starts at the screen centre less half the size of menuImages[2]. Rows 1 to 3 then
	 * get 120-degree spacing turned back by 30, giving 90, 210 and 330 degrees, at the current
	 * radius.
	 */
	private void layoutRing4() {
		for (int i = 0; i < this.orbitPositions.length; i++){
			this.orbitPositions[i][0] = (Draw.screenWidth / 2 - this.menuImages[2].getWidth() / 2);
			this.orbitPositions[i][1] = (Draw.screenHeight / 2 - this.menuImages[2].getHeight() / 2);
			this.orbitPositions[i][2] = i * 120; //对应分布角度
		}
	    for (int i = 1; i < this.orbitPositions.length; i++){
	    	this.orbitPositions[i][2] -= 30; //角度微调
	    	if (this.orbitPositions[i][2] > 360) {
	    		this.orbitPositions[i][2] -= 360;
	    	} else if (this.orbitPositions[i][2] < 0) {
	    		this.orbitPositions[i][2] += 360;
	    		}
	    this.orbitPositions[i][1] = this.orbitPositions[0][1] - animOffset * TrigTable.sin[this.orbitPositions[i][2]] / 10000;
	    this.orbitPositions[i][0] = this.orbitPositions[0][0] + animOffset * TrigTable.cos[this.orbitPositions[i][2]] / 10000;
	    }
	}
	  
	/**
	 * Resets the menu to the eight-row ring: the centre and seven buttons, an opening radius of 90
	 * and the open animation pending.
	 */
	private void initEightButtonRing() {
		this.orbitPositions = new int[8][3];
		this.moveDirection = -1;
		this.menuIndex = 0;
		animOffset = 0;
		animLimit = 90;
		this.pendingAnim = 0;
		this.variant = 0;
		layoutRing8();
	}
	  
	/**
	 * Rows 1 to 7 take i × 51 + 37 degrees, wrapped past 360: 88, 139, 190, 241, 292, 343 and 34.
	 */
	private void layoutRing8() {
		for (int i = 0; i < this.orbitPositions.length; i++) {
			this.orbitPositions[i][0] = (Draw.screenWidth / 2 - this.menuImages[2].getWidth() / 2);
			this.orbitPositions[i][1] = (Draw.screenHeight / 2 - this.menuImages[2].getHeight() / 2);
			this.orbitPositions[i][2] = i * 51;
		}
		for (int i = 1; i < this.orbitPositions.length; i++) {
			this.orbitPositions[i][2] += 37;
			if (this.orbitPositions[i][2] > 360) {
				this.orbitPositions[i][2] -= 360;
			} else if (this.orbitPositions[i][2] < 0){
				this.orbitPositions[i][2] += 360;
			}
			this.orbitPositions[i][1] = this.orbitPositions[0][1] - animOffset * TrigTable.sin[this.orbitPositions[i][2]] / 10000;
			this.orbitPositions[i][0] = this.orbitPositions[0][0] + animOffset * TrigTable.cos[this.orbitPositions[i][2]] / 10000;
		}
	  }
	  
	/**
	 * frameCounter is reset so that the self-closing "no save" dialog counts its 30 frames from
	 * now.
	 */
	private void setDialog(byte value) {
		frameCounter = 0;
	    this.dialogType = value;
	    if ((this.dialogType == 1) || (this.dialogType == 3)) {
	    	this.dialogText = "确定退出游戏";
	    }
	    else if (this.dialogType == 2) {
	    	this.dialogText = "确定回主菜单";
	    } else if (this.dialogType == 4) {
	    	this.dialogText = "是否继续游戏";
	    } else if (this.dialogType == 5) {
	    	this.dialogText = "新的开始";
	    } else if (this.dialogType == 6) {
	    	this.dialogText = "没有存档";
	    }
	}
	  
	private void clearDialog() {
		this.dialogType = -1;
	    this.dialogText = null;
	}
	  
	/**
	 * Adds leading zeros up to three digits, so 6 becomes "006" and 12 becomes "012".
	 */
	private static String padNumber(int value, int stringLength) {
		String returnValue;
		for (returnValue = Integer.toString(value); returnValue.length() < 3; ) {
	   	 returnValue = "0" + returnValue;
		} 
		return returnValue;
	}
	  
	private void loadDialogText(int value) {
		String[] fileLines = readTextFile("/txt/d" + padNumber(value, 3) + ".xtx");
	    byte kind = Byte.parseByte(fileLines[0]); //读出不同种类
	    this.helpCount = (byte) (fileLines.length - 1);
	    this.helpTitles = null;
	    this.helpTitles = new String[this.helpCount];
	    this.helpKinds = null;
	    this.helpKinds = new byte[this.helpCount];
	    this.helpTexts = null;
	    this.helpTexts = new String[this.helpCount];
	    this.helpSubIndex = -1;
	    for (byte i = 0; i < this.helpCount; i = (byte) (i + 1)) {
	    	int firstEq = fileLines[(i + 1)].indexOf("=");
	    	int secondEq = fileLines[(i + 1)].indexOf("=", firstEq + 1);
	    	this.helpTitles[i] = fileLines[(i + 1)].substring(0, firstEq);
	    	this.helpKinds[i] = (byte) Integer.parseInt(fileLines[(i + 1)].substring(firstEq + 1, secondEq));
	    	this.helpTexts[i] = fileLines[(i + 1)].substring(secondEq + 1);
	    }
	    this.helpIndex = 0;
	    if(kind == 5) { //针对不同种类设置不同显示
	    	this.charPos = 0;
		    this.linePos = 0;
		    this.helpLines = splitText(this.helpTexts[this.helpIndex],this.textWidth / Draw.charSpacing * (this.textHeight / Draw.lineHeight));
	    } else if(kind == 4) {
	    	this.charPos = 0;
		    this.linePos = 0;
		    this.helpLines = splitText(this.helpTexts[this.helpIndex],100 / Draw.charSpacing * (500 / Draw.lineHeight));
	    }
	}
	  
	/**
	 * Cuts text into pieces of pieceLength characters, and the last piece takes the rest. 25
	 * characters at 10 give 10, 10 and 5. Empty text gives no lines, and pieceLength must be
	 * positive.
	 */
	private static String[] splitText(String text, int pieceLength) {
		int row;
		if (text.length() % pieceLength == 0)
			row = text.length() / pieceLength; //行数等于总长度除以长度
		 else { 
			row = text.length() / pieceLength + 1; //有剩余时多加一行
		}
	    String[] lines = new String[row];
	   for (int i = 0; i < lines.length; i++) {
			if (i < row - 1)
				lines[i] = text.substring(i * pieceLength, (i + 1) * pieceLength);
			else
				lines[i] = text.substring(i * pieceLength, text.length());
		 }
		return lines;
	  }
	  
	/**
	 * Reads the whole resource in 10 KB chunks, decodes it as UTF-8 and splits it into lines. A
	 * missing resource or a read error leaves the text empty, which gives a single empty line.
	 */
	private String[] readTextFile(String filePath) {
		String textHolder = "";
	    String[] value = null;
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    DataOutputStream dout = new DataOutputStream(bout);
	    byte[] data = new byte[10240];
	    try
	    {
	      int length = 0;
	      InputStream in = getClass().getResourceAsStream(filePath);
	      if (in != null){
	        while ((length = in.read(data)) > 0)
	        {
	          dout.write(data, 0, length);
	        }
	        data = bout.toByteArray();
	        textHolder = new String(data, "UTF-8");
	        in.close();
	      }
	      dout.close();
	      bout.close();
	    }
	    catch (Exception e)
	    {
	    	System.out.println("getTextByUTF Error:" + e.toString());
	    }
	    //按行拆分，去掉行尾的回车符
	    int idx = 0;
	    // The search starts at index 1 so that a newline in the first position does not end an
	    // empty first line.
	    int idx2 = textHolder.indexOf("\n", 1);
	    Vector<String> content = new Vector<String>();
	    while (idx2 != -1)
	    {
	      // Each piece stops one character before the next newline, dropping the carriage return
	      // of a CRLF line; later pieces start with the newline itself, which the loop below
	      // strips.
	      content.addElement(textHolder.substring(idx, idx2 - 1));
	      idx = idx2;  
	      idx2 = textHolder.indexOf("\n", idx + 1);
	    }
	    content.addElement(textHolder.substring(idx, textHolder.length()));

	    value = new String[content.size()];
	    for (int i = 0; i < content.size(); i++){
	    	value[i] = content.elementAt(i);
	    	if ((value[i].length() != 0) && (value[i].charAt(0) == '\n'))
	    		value[i] = value[i].substring(1);
	    }
	    return value;
	  }
	  
	/**
	 * Loads the button, note and text images and the backdrop for stageType. noteImages and
	 * wzImages load only when null, so they are kept across songs until releaseStageImages clears
	 * them.
	 */
	private void loadStageImages() {
		this.buttonImages = new Image[18];
		this.imageLoader.loadImages(this.buttonImages, "/button.c", 0, 6);
		for (int i = 0; i < 12; i++) {
			this.buttonImages[(i + 6)] = Draw.loadMapImage("t" + i);
		}
	    if (noteImages == null) {
	      noteImages = new Image[15];
	      this.imageLoader.loadImages(noteImages, "/note.c", 0, noteImages.length);
	    }
	    if (this.wzImages == null) {
	    	this.wzImages = new Image[20];
	    	this.imageLoader.loadImages(this.wzImages, "/wz.c", 0, this.wzImages.length);
	    }
	    this.stageTick = 0;
	    switch (this.stageType) {
	    	case 0: //主要场景
	    		// stageRect holds x, y, width and height of a box just above the bottom edge, one
	    		// small-font line tall; each backdrop uses its own margins.
	    		this.stageRect = new int[] {12,(Draw.screenHeight - Draw.smallFont.getHeight() ) - 1,(Draw.screenWidth - 24),20};
	    		this.stageImages = new Image[16];
	    		this.imageLoader.loadImages(this.stageImages, "/map/c2.c", 0, 14);
	    		this.stageImages[14] = Draw.loadMapImage("map2");
	    		this.stageImages[15] = Draw.loadMapImage("mapg");
	    		this.stageFrameIndex = 0;
	    		this.stageAnimOn = 1;
	    		this.stageSprites = new int[][] {
	    				{7,196,208,8,172,114},
	    				{6,196,208,8,158,65},
	    				{5,196,208,8,132,22},
	    				{4,196,208,9,59,10},
	    				{-1,-1,-1,9,23,68},
	    				{-1,-1,-1,9,8,111},
	    				{10,-5,210,-1,-1,-1},
	    				{0,-5,210,-1,-1,-1},
	    				{1,-5,210,-1,-1,-1},
	    				{2,-5,210,-1,-1,-1},
	    				{3,-5,210,-1,-1,-1},
	    				{4,-5,210,-1,-1,-1}
	    		};
	    		break;
	    	case 1:
	    		this.stageRect = new int[] {14,(Draw.screenHeight - Draw.smallFont.getHeight() ) - 1,(Draw.screenWidth - 28),20};
	    		this.stageImages = new Image[13];
		     	this.imageLoader.loadImages(this.stageImages, "/map/c3.c", 0,12);
		     	this.stageImages[12] = Draw.loadMapImage("mapg");
		     	this.stageSprites = new int[][] {
		     		new int[] {0,0,3,75,0},
		     		new int[] {11,1,0,0,0},
		     		new int[] {3,1,0,0,0},
		     		new int[] {3,1,0,214,0}
		    	};
		    	this.stageTrack = new byte[] {0,1,2,3,3,0,1,2,2,3,0,1,1,2,3,0};
	    	break;
	    	case 2: 
	    		this.stageRect = new int[] {5,(Draw.screenHeight - Draw.smallFont.getHeight() ) - 1,(Draw.screenWidth - 10),
	    				(Draw.screenHeight - Draw.smallFont.getHeight()) - 1};
	    		this.stageImages = new Image[6];
	    		this.imageLoader.loadImages(this.stageImages, "/map/c1.c", 0, 4);
	    		this.stageImages[4] = Draw.loadMapImage("c2");
	    		this.stageImages[5] = Draw.loadMapImage("c1");
	    		this.stageAnimFrames = new byte[] {0,0,3};
	    		break;
	    	default:
	    }
	}
	  
	/**
	 * Drops every play-screen reference, including the static noteImages, so the next
	 * loadStageImages loads the note images again.
	 */
	private void releaseStageImages() {
		if (buttonImages != null) {
			this.buttonImages = null;
		}
	    if (this.fallingItems != null) {
	        for (int i = 0; i < this.fallingItems.size(); i++) {
	        	this.fallingItems.removeElementAt(i);
	        }
	        this.fallingItems = null;
	    }
	    if (this.beatTimes != null) {
	    	this.beatTimes = null;
	    }
	    if (this.beatLanes != null) {
	    	this.beatLanes = null;
	    }
	    if (this.stageImages != null) {
	      this.stageImages = null;
	    }
	    if (this.stageSprites != null) {
	      this.stageSprites = null;
	    }
	    if (this.wzImages != null) {
	      this.wzImages = null;
	    }
	    if (noteImages != null) {
	      noteImages = null;
	    }
	    if (this.digitCounters != null) {
	      this.digitCounters = null;
	    }
	    if(this.stageRect != null) {
	    	this.stageRect = null;
	    }
	    System.gc();
	}
	  
	/**
	 * Returns 1 on odd frames and 0 on even ones.
	 */
	public static int lowBit(int frame, int counterValue) {
		return frame & 0x1;
	}
	  
	private void releaseIntroParticles() {
		if (this.introParticles != null) {
		     this.introParticles.release();
		     this.introParticles = null;
		   }
	}
	  
	/**
	 * Advances the backdrop animation for stageType. Type 2 toggles stageAnimFrames[0] every 10
	 * frames. Type 1 steps stageAnimFrame modulo stageSprites[0][2], which is 3, every 5 frames
	 * and cycles stageTick 0..3.
	 */
	private void updateStageAnim() {
		if(this.stageType == 2) {
		if(frameCounter % 10 == 0) {
			this.stageAnimFrames[0] = (byte)((this.stageAnimFrames[0] + 1) % 2);
		}
		}  
		 else if(this.stageType == 0) {
	    // Type 0 cycles the ten rows of stageAnimTable every 5 frames. Every 100 ticks it also
	    // starts a run through the twelve stageSprites rows, one row per 3 frames, about 36
	    // frames, and then goes back to waiting.
	    if (frameCounter % 5 == 0) {
	     if (this.stageAnimTable != null) {
	      this.stageAnimFrame = ((byte) ((this.stageAnimFrame + 1) % this.stageAnimTable.length));
	     }
	    }
	    this.stageTick += 1;
	    if (this.stageTick % 100 == 0) {
	      if (this.stageAnimOn == 1) {
	        this.stageAnimOn = 0;
	        this.stageFrameIndex = 0;
	        this.stageTick = 0;
	      }
	    }
	    if (this.stageAnimOn == 0) {
	      if (frameCounter % 3 == 0) {
	        if (this.stageSprites != null) {
	         this.stageFrameIndex = ((byte)(this.stageFrameIndex + 1));
	         if (this.stageFrameIndex > this.stageSprites.length - 1) {
	           this.stageAnimOn = 1;
	           this.stageFrameIndex = 0;
	         }
	        } 
	      }
	    }
	  } else if(this.stageType == 1) {
		  if (frameCounter % 5 == 0) {
			     if (this.stageSprites != null) {
			      this.stageAnimFrame = ((byte) ((this.stageAnimFrame + 1) % this.stageSprites[0][2]));
			      this.stageTick = (byte) ((this.stageTick + 1) % 4);
				 }
			    }
		  }
	}
	  
	 /**
	  * Resets every per-song counter and loads the score and HP digit images and the beat data. It
	  * needs selectedLevels and selectedIndex set, and in free play currentDifficulty as well.
	  */
	 private void initNoteLanes() {
		  // Columns 4, 5, 7 and 8 change during play: [4] is the flash frame, [5] the key-held
		  // flag (0 held, 1 up), [7] 0 while the lane flashes, and [8] the flash frame counter.
		  this.noteLanes = new int[][] { //音符轨道数据
		   new int[] { 15, 280, 37, 22, 0, 1, 69, 1, 0 },
		   new int[] { 90, 280, 37, 22, 0, 1, 121, 1, 0 },
		   new int[] { 162, 280, 37, 22, 0, 1, 171, 1, 0 }
		  };
		    this.shineFrame = 0;
		    this.stageStarted = 0;
		    this.songStarted = 0;
		    this.animFrameIndex = 0;
		    this.stageAnimFrame = 0;
		    this.fallingItems = new Vector();
		    this.beatIndex = 0;
		    this.failFlag = 0;
		    this.bestCombo = 0;
		    this.lastJudgement = 0;
		    this.noteStep = -1;
		    this.noteAction = -1;
		    this.perfectCount = 0;
		    this.okCount = 0;
		    this.goodCount = 0;
		    this.missCount = 0;
		    this.currentCombo = 0;
		    this.score = 0;
		    this.lives = 10;
		    this.showTimeStep = 0;
		    this.finishTimer = 0;
		    this.comboMeter = 0;
		    this.noteMode = 1;
		    this.digitCounters = new DigitDrawer[2];
		    Image[] digitImages = new Image[10];
		    this.imageLoader.loadImages(digitImages, "/shuzi.c", 0, digitImages.length);
		    this.digitCounters[0] = new DigitDrawer(digitImages, (byte) 0);
		    this.digitCounters[0].setValueAt(1, 124, 145); //调整得分位置
		    Image[] hpImages = new Image[10];
		    this.imageLoader.loadImages(hpImages, "/shuzi.c", 10, hpImages.length);
		    this.digitCounters[1] = new DigitDrawer(hpImages, (byte) 1);
		    this.digitCounters[1].setValueAt(8, Draw.screenWidth - 5, 3); //调整HP位置
		    this.animFrameTable = new int[][] {
		    	new int[] {200,150,120,
		    			100,80,60,
		    			40,20,10,0}
		    };
		    this.hitLeadTime = 10;
		    if(this.playMode == 0) {
		    // In the story, the difficulty comes from the song's entry in unlockRequirements; free
		    // play keeps the choice from song select.
		    this.currentDifficulty = this.unlockRequirements[this.selectedLevels[this.selectedIndex] << 1];
		    }
		    // noteCount drives calcMaxScore and the end-of-song test in run().
		    this.noteCount = this.noteCounts[this.selectedLevels[this.selectedIndex]][this.currentDifficulty];
		    // The data file names join the song number (index + 1) and the difficulty, so song
		    // index 2 at difficulty 1 reads time31.data and note31.data.
		    String suffix = (this.selectedLevels[this.selectedIndex] + 1) + "" + this.currentDifficulty;
		    //读取节奏时间点和对应音符轨道
		    this.beatTimes = readIntFile("/timedata/time" + suffix + ".data");
		    this.beatLanes = readByteFile("/timedata/note" + suffix + ".data");
		    this.maxScore = calcMaxScore(this.noteCount);
	 }

	/**
	 * Adds 5 × (0 + 1 + … + (count − 1)) and 10 per note; a count of 3 gives 5 × 3 + 30 = 45.
	 */
	private static int calcMaxScore(int count) { //全部完美命中时的最高得分
		int bonus = 0; 
	    for (int i = 0; i < count; i++){ 
	    	bonus += i;
	    }
	    return bonus * 5 + count * 10;
	 }
		  
	 /**
	  * Auto play drains the meter by 1 every 3 frames, so a full meter lasts about 300 frames, 12
	  * s. showTimeStep climbs while the meter is 80 or more and falls at 10 or less, staying within
	  * the 0..7 of showTimeOffsets. Auto play ends when the meter empties.
	  */
	 private void updateComboMeter(){
		  if (this.noteMode == 0) {
				if (this.comboMeter >= 80) {
					this.showTimeStep += 1;
					if(this.showTimeOffsets != null && this.showTimeStep > this.showTimeOffsets.length - 1) {
						this.showTimeStep--;
					}
				} else if (this.comboMeter <= 10) {
					this.showTimeStep -= 1;
					if(this.showTimeStep < 0) {
						this.showTimeStep = 0;
					}
				}
				if (frameCounter % 3 == 0) {
					this.comboMeter--;
					if (this.comboMeter <= 0) {
						this.noteMode = 1;
					}
				} 
			}
	 }
	 
	 /**
	  * Manual play only. Judges the first unhit note in the lane whose bottom is still above y
	  * 295, by the exact value of its centre: 252 or 257 good, 262, 282 or 287 ok, 267, 272 or 277
	  * perfect. A note at any other centre is passed over, and a press that matches nothing counts
	  * as nothing, not as a miss.
	  */
	 private void handleNoteHit(byte lane) { //按键判定
		 if (this.noteMode != 0 && this.fallingItems != null) {
		 for (int i = 0; i < this.fallingItems.size(); i++) {
			 FrameAnimator note = (FrameAnimator) this.fallingItems.elementAt(i);
			        if (note.lane == lane && note.phase == 0) {
			        	int stampY = note.y + note.height / 2;
			        	if (note.y + note.height < 295) {
			        		switch (stampY) {
			        			case 252:
			        			case 257:
			        				this.goodCount++;
			        				this.addMeter((byte)1);
			        				setLastHit((byte)2);
			        				this.onHitScored();
			        				this.resetLane(lane);
			        				note.phase = 1;
			        				return;
			        			case 262:
			        			case 282:
			        			case 287: 
			        				this.okCount ++;
			        				this.addMeter((byte)2);
			        				setLastHit((byte)1);
			        				this.onHitScored();
			        				this.resetLane(lane);
			        				note.phase = 1;
			        				return;
			        			case 267:
			        			case 272:
			        			case 277:
			        				this.resetLane(lane);
			        				this.setLastHit((byte) 0);
			        				this.perfectCount +=1;
			        				// Only a perfect gives back a life, up to the starting 10.
			        				if(this.lives < 10) {
			        					this.lives++;
			        				}
			        				this.addMeter((byte)3);
			        				this.onHitScored();
			        				note.phase = 1;
			        				return;
			        			default:
			        		}
			        	}
			        }
		 }
		 }
	 }
	  
	 /**
	  * Restarts the flash of the lane and makes it the active lane.
	  */
	 private void resetLane(byte laneIdx) {
		 this.activeLane = laneIdx;
		 this.noteLanes[laneIdx][7] = 0;
		 this.noteLanes[laneIdx][4] = 0;
	 }
	  
	 /**
	  * A flashing lane raises its counter every frame and its flash frame every second frame;
	  * after frame 3 it stops. That is 8 frames showing flash frames 0 to 3.
	  */
	 private void updateLaneTimers() {
		 for (int i = 0; i < this.noteLanes.length; i++) {
			 if (this.noteLanes[i][7] == 0) {
				 this.noteLanes[i][8] += 1;
				 if (this.noteLanes[i][8] % 2 == 0) {
					 this.noteLanes[i][4] += 1;
				 }
				 if (this.noteLanes[i][4] > 3) {
					 this.noteLanes[i][8] = 0;
					 this.noteLanes[i][4] = 0;
					 this.noteLanes[i][7] = 1;
				 }
			 }
		  }
	 }
	  
	 /**
	  * Spawns the note for the current beat when songTime equals its beat time minus hitLeadTime.
	  * A beat at 120 with a lead of 10 spawns at songTime 110. It then skips any beats whose spawn
	  * time has already passed, stopping at the last one. A beat time of 0 or less does nothing.
	  */
	 public final void checkBeatSpawn() { //是否该产生音符
		 if (this.beatTimes[beatIndex] > 0) {
		 if (this.songTime == this.beatTimes[beatIndex] - hitLeadTime) {
			 this.fallingItems.addElement(new FrameAnimator(laneX[this.beatLanes[beatIndex]], 
					 172, beatLanes[beatIndex], noteImages[0].getHeight()));
			 beatIndex += 1;
			 beatsHit += 1;
			 // After the last beat the index wraps to 0.
			 if (this.beatIndex >= this.beatTimes.length) {
				beatIndex = 0; 
			 }
		 }
		 while (this.songTime > this.beatTimes[beatIndex] - hitLeadTime) {
			 	if (this.beatIndex >= this.beatTimes.length - 1) {
		            return;
		          }
			 beatIndex += 1;
		 }
	  }
	 }
	  
	 /**
	  * Each hit adds combo × 5 plus the bonus for lastJudgement (10, 5, 2, 0 for perfect, ok, good,
	  * miss). For example, a third hit after a perfect gives 15 + 10 = 25. Every 100 combo
	  * restarts all three lane flashes.
	  */
	 private void onHitScored() {
		 this.currentCombo += 1;
		 if (this.lastJudgement >= 0) {
		   this.score += this.currentCombo * 5 + this.comboBonus[this.lastJudgement];
		 }
		 if (this.currentCombo % 100 == 0) {
		      this.resetLane((byte) 0);
		      this.resetLane((byte) 1);
		      this.resetLane((byte) 2);
		 }
	}
	  
	/**
	 * Keeps the meter within 0..100.
	 */
	private void addMeter(byte value) {
		 this.comboMeter += value;
		 if (this.comboMeter > 100) {
			 this.comboMeter = 100;
		 } else if (this.comboMeter < 0) {
			 this.comboMeter = 0;
		 }
	}
	  
	/**
	 * Restarts the judgement reaction from its first frame.
	 */
	private void setLastHit(byte judgement) {
		 this.lastJudgement = judgement;
		 this.noteStep = 0;
		 this.noteTick = 0;
	}
	  
	/**
	 * lastJudgement picks the row (0 perfect to 3 miss), and noteStep walks its columns every second
	 * tick; -1 entries mean no frame. After the last column the action clears. At a full meter the
	 * shine cycles through 5 frames, one step per 2 frames.
	 */
	private void updateNoteAction() {
		  if (this.comboMeter == 100) { //动画帧
			  if (frameCounter % 2 == 0) {
				  this.shineFrame = (byte) ((this.shineFrame + 1) % 5);
		 	 }
		  }
		 if (this.noteStep >= 0) { 
			  this.noteAction = (this.noteActionTable[this.lastJudgement][this.noteStep] >= 0 ? this.noteActionTable[this.lastJudgement][this.noteStep] : -1);
			  this.noteTick += 1;
			  // Steps happen on ticks 2, 4, 6 and 8, so each of the four columns is shown for two
			  // frames and the reaction clears after 8 frames.
			  if (this.noteTick < 50) {
				  if (this.noteTick % 2 == 0) {
					  if (this.noteStep < this.noteActionTable[0].length - 1) {
						  this.noteStep += 1;
					  } else {
						  this.noteStep = -1;
						  this.noteAction = -1;
						  this.noteTick = 0;
					  } 
				  }
			  }
		  }
	}
	  
	/**
	 * Story only, and only when the rating meets the song's requirement; otherwise the retry
	 * screen follows. The next song in the stage reloads play directly. After the stage's last
	 * song, stage moves on to its dialogue, or to the last mode screen after stage 5.
	 */
	private void advanceStage() {
		if(this.playMode == 0) {
			if(this.unlockRequirements[(this.selectedLevels[this.selectedIndex] << 1) + 1] <= this.rating) {
				// The pre-increment moves selectedIndex to the next song even when it then turns
				// out to be the end of the list, so the song just played is at selectedIndex − 1
				// below.
				if (this.selectedLevels != null && ++this.selectedIndex >= this.selectedLevels.length) {
				      this.stage += 1;
				     if (this.stage > 5) { 
				    	 this.setPendingAction((byte)6,(byte) 6, (byte) 8);
				    	 return;
				     } 
				     if(this.selectedLevels != null) {
				    	 if(this.selectedLevels[this.selectedIndex - 1] + 1 > this.bestStage) {
				    	 this.bestStage = this.selectedLevels[this.selectedIndex - 1];
				    	 }
				     }
				     if(this.bestStage > this.bestLevel) { //保存最大解锁关卡
				    	 this.bestLevel = this.bestStage;
				     }
				     this.selectedIndex = 0;
				     this.setPendingAction((byte) 9, (byte) 9, (byte) 8);
				   } else {
					   if(this.selectedLevels != null) {
					   if(this.selectedLevels[(this.selectedIndex - 1)] + 1 > this.bestStage) {
						   this.bestStage = this.selectedLevels[this.selectedIndex - 1];
					   }
					   } 
					   if(this.bestStage > this.bestLevel) { //保存最大解锁关卡
						   this.bestLevel = this.bestStage;
					   }
					   this.setPendingAction((byte) 4, (byte) 4, (byte) 4);
				   }
			 } else {
				 this.setPendingAction((byte) 7,(byte) 7, (byte) 8);
			 }
		}
	}
	  
	/**
	 * Scrolls both background offsets one pixel a frame and wraps them at -32, a 32-pixel repeat.
	 */
	private void updateTimers() {
		  this.scrollX--;
		  this.scrollY--;
		  if(this.scrollX <= -32) {
			  this.scrollX = 0;
			  this.scrollY = 0;
		  }
	}

	 /**
	  * The file starts with a 4-byte big-endian total size that includes those 4 bytes, followed
	  * by an int count and that many ints. A size of 16 gives a 12-byte body: the count 2 and two
	  * values.
	  */
	 private int[] readIntFile(String filePath) {
		  byte[] tag = new byte[4];
		  int values[];
		  try {
		   this.resourceStream = getClass().getResourceAsStream(filePath);
		   this.resourceStream.read(tag);

		   int size = bytesToInt(tag);
		   byte[] body = new byte[size - 4];
		   this.resourceStream.read(body);
		   this.resourceStream.close();
		   this.resourceStream = null;

		   DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(body));
		   values = new int[inputStream.readInt()];
		   for (int i = 0; i < values.length; i++) {
		    values[i] = inputStream.readInt();
		   }
		  } catch (IOException e) {
		   e.printStackTrace();
		   return null;
		  }
		  System.gc();
		  return values;
		 }
	  
	/**
	 * Same header as readIntFile, but the values are single bytes: three lanes give a 7-byte body
	 * and a size of 11.
	 */
	private byte[] readByteFile(String filePath) { //读节奏游戏数据，音符
		  byte[] tag = new byte[4];
		  byte values[];
		  try {
		   this.resourceStream = getClass().getResourceAsStream(filePath);
		   this.resourceStream.read(tag);

		   int size = bytesToInt(tag);
		   byte[] body = new byte[size - 4];
		   this.resourceStream.read(body);
		   this.resourceStream.close();
		   this.resourceStream = null;

		   DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(body));
		   values = new byte[inputStream.readInt()];
		   for (int i = 0; i < values.length; i++) {
		    values[i] = inputStream.readByte();
		   }
		  } catch (IOException e) {
		   e.printStackTrace();
		   return null;
		  }
		  System.gc();
		  return values;
	 }
	  
	 /**
	  * The first byte is the most significant: {0, 0, 1, 4} gives 260.
	  */
	 private int bytesToInt(byte[] bts) { //大端序
		  final byte b3 = bts[0];
		  final byte b2 = bts[1];
		  final byte b1 = bts[2];
		  final byte b0 = bts[3];
		  return (b3 & 0xFF) << 24 | (b2 & 0xFF) << 16
		    | (b1 & 0xFF) << 8 | (b0 & 0xFF);
	}

	 /**
	  * Reads record 1 in the order saveRecord writes it: stage, bestLevel, the eighteen ints and
	  * the nine names. If the record is shorter, the fields read before the failure keep their new
	  * values and the rest keep their defaults; any error is ignored.
	  */
	 private void loadRecord() {
	      try {
			recordStore = RecordStore.openRecordStore("Nova", true);
			recordStore.getRecordSize(1);
			byte[] record = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(record);
			DataInputStream dis = new DataInputStream(bais);
			this.stage = dis.readByte();
			this.bestLevel = dis.readByte();
			for(int i = 0;i < this.savedInts.length;i++) {
				this.savedInts[i] = dis.readInt();
			}
			for(int i = 0;i < this.playerNames.length;i++) {
				this.playerNames[i] = dis.readUTF();
			}
			dis.close();
			bais.close();
		} catch (Exception e) {
		}finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
	  
	 /**
	  * Writes stage, bestLevel, savedInts and playerNames in that order over record 1, which the
	  * constructor creates on first run.
	  */
	 private void saveRecord() {
	      try {
			this.recordStore = RecordStore.openRecordStore("Nova", true);
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			DataOutputStream dis = new DataOutputStream(bais);
			dis.writeByte(this.stage);
			dis.writeByte(this.bestLevel);
			for(int i = 0;i < this.savedInts.length;i++) {
				dis.writeInt(this.savedInts[i]);
			}
			for(int i = 0;i < this.playerNames.length;i++) {
				dis.writeUTF(this.playerNames[i]);
			}
			byte[] data = bais.toByteArray();
			this.recordStore.setRecord(1, data, 0, data.length);
			dis.close();
			bais.close();
		} catch (Exception e) {
			System.out.println("rms_Write_RMS have error." + e.toString());
		}finally {
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	 /**
	  * Stores the current score and difficulty as the song's best, with the given name, for the
	  * single free-play song in selectedLevels[0]; saveRecord must run afterwards to keep them.
	  */
	 public final void saveStageName(String name) {
		 this.savedInts[(this.selectedLevels[0] << 1) + 1] = this.score;
		 this.savedInts[(this.selectedLevels[0] << 1)] = this.currentDifficulty;
		 this.playerNames[this.selectedLevels[0]] = name;
	  }

	  /**
	   * Ends the current tutorial step and returns to the dialogue, undoing what keyPressed set up
	   * for the practice that matches helpIndex.
	   */
	  private void skipStage() {
		  this.stageKindIndex++;
		  if(this.helpIndex == 5) {
			  this.comboMeter = 0;
		  } else if(this.helpIndex == 6) {
			  this.songStarted = 0;
		  } else if(this.helpIndex == 7) {
		  } else if(this.helpIndex == 8) {
			  this.songStarted = 0;
		  }
		  setScreenState((byte)9);
	  }
	  
	 private void spawnLaneNote() {
		  // Kind 6 plays each lane in turn with spawnCount as the lane: a note is spawned while
		  // spawnCount has reached the current schedule value, and the count moves to the next
		  // lane once no notes remain. Missed notes are dropped back to the top by
		  // updateFallingNotes, so only hits move it on. After lane 2 the step ends.
		  if(this.stageKinds[this.stageKindIndex] == 6) {
			  if(this.spawnCount > 2) {
				  this.skipStage();
			  } else {
				  if(this.spawnCount >= this.laneSchedule[this.scheduleIndex]) {
					  this.fallingItems.addElement(new FrameAnimator(laneX[this.spawnCount], 
							  172, this.spawnCount, noteImages[0].getHeight()));
					  scheduleIndex++;
			}
			if(this.fallingItems.size() == 0) {
				this.spawnCount++;
			}
		}
	}else if(this.stageKinds[this.stageKindIndex] == 7) {
		// Kind 7 spawns only during auto play, one note at a time from laneSchedule, six in all. A
		// schedule value of 3 is played on lane 0. The practice ends once the sixth has been played.
		if(noteMode == 0) {
		if(this.spawnCount > 5 && this.fallingItems.size() == 0) {
			  this.skipStage();
		}else {
			if(this.fallingItems.size() == 0) {
				this.fallingItems.addElement(new FrameAnimator(laneX[this.laneSchedule[this.spawnCount] == 3 ? 0 : 
					this.laneSchedule[this.spawnCount]], 172, this.laneSchedule[this.spawnCount] == 3 ? (byte)0 : 
								this.laneSchedule[this.spawnCount], noteImages[0].getHeight()));
				this.spawnCount++;
			}
		  }
		}
	} else if(this.stageKinds[this.stageKindIndex] == 8) {
		// Kind 8 spawns laneSchedule entries one at a time while spawnCount is at most length − 3,
		// thirteen notes, with a value of 3 played on lane 0, and ends once the last note is gone.
		if(this.spawnCount <= this.laneSchedule.length - 3) {
			if(this.fallingItems.size() == 0) {
				this.fallingItems.addElement(new FrameAnimator(laneX[this.laneSchedule[this.spawnCount] == 3 ? 0 : 
					this.laneSchedule[this.spawnCount]], 172, this.laneSchedule[this.spawnCount] == 3 ? (byte)0 : 
								this.laneSchedule[this.spawnCount], noteImages[0].getHeight()));
				this.spawnCount++;
			}
		} else if(this.fallingItems.size() == 0) {
			this.skipStage();
		}
		}
	}
	 
	 /**
	  * Judges tutorial notes by kind. At most one note is removed per frame because each removal
	  * ends the loop. In kinds 6 and 8, manual misses go back to y 172 in the same lane and fall
	  * again instead of being lost.
	  */
	 private void updateFallingNotes() {
		 for (int i = 0; i < this.fallingItems.size(); i++) {
			 FrameAnimator note = (FrameAnimator) this.fallingItems.elementAt(i);
		 if(this.stageKinds[this.stageKindIndex] == 6) {
			 if(note.phase == 1) {
	        		fallingItems.removeElementAt(i); //移除音符
	        		break;
	        		}
	        		if (note.y > Draw.screenHeight - 40) { //漏掉后回到顶部重新下落
	        			setLastHit((byte) 3);
	        			note.y = 172;
	        			// In kind 6 the lane is spawnCount, the lane currently being practised.
	        			note.x = laneX[this.spawnCount];
	        			note.curveStep = 0;
	        			note.sizeStep = 0;
			 }
		 } else if(this.stageKinds[this.stageKindIndex] == 8) {
			 if(this.noteMode == 0) {
			  int stampY = note.y + note.height / 2;
			  byte j = note.lane; 
			  if (stampY == 272) {
		  	  	this.noteLanes[j][7] = 0;
		        this.noteLanes[j][4] = 0;
		        this.perfectCount += 1;
		        this.onHitScored();
		        this.activeLane = j;
		        this.setLastHit((byte) 0);
		        fallingItems.removeElementAt(i);
		        break;
			  	}
			 }else {
				 if(note.phase == 1) {
			        fallingItems.removeElementAt(i); //移除音符
			        break;
					}
					if (note.y > Draw.screenHeight - 40) {
						this.setLastHit((byte) 3);
						note.y = 172;
						note.x = laneX[note.lane];
						note.curveStep = 0;
		    			note.sizeStep = 0;
				 }
			 }  
		 } else {
	    	 // Kind 7 only scores auto-play perfects at centre y 272.
	    	 if(this.noteMode == 0) {
	    	  int stampY = note.y + note.height / 2;
	    	  byte j = note.lane; 
	    	  if (stampY == 272) {
	    	  	this.noteLanes[j][7] = 0;
	    	   this.noteLanes[j][4] = 0;
	    	   this.perfectCount += 1;
	    	   this.onHitScored();
	    	   this.activeLane = j;
	    	   this.setLastHit((byte) 0);
	    	   fallingItems.removeElementAt(i); //移除音符
	    	   break;
	    	  }
	    	  }
	     }
	  }						
  }
	  
	/**
	 * Loads /sound/<path>.mid as a MIDI player without starting it; looping is passed to
	 * setLoopCount. If creation fails the field keeps its previous value, which callers have first
	 * set to null with closePlayer.
	 */
	private void playMidi(String path,int looping) {
	   InputStream fileStream = getClass().getResourceAsStream("/sound/" + path + ".mid");
	   try
	   {
		this.player = Manager.createPlayer(fileStream, "audio/midi");
		this.player.setLoopCount(looping);
	   }
	   catch (Exception e)
	   {
	    e.printStackTrace();
	   }
	}
	  
	/**
	 * Clamps to 0..100 before setting the level; a player must exist.
	 */
	private void setVolume(int vol) {
	   this.volume = vol;
	   if (this.volume > 100) {
		   this.volume = 100;
	   } else if (this.volume <= 0) {
		 this.volume = 0;
	   }
	   VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
	   control.setLevel(this.volume);
	}  
	  
	/**
	 * A null player is how the rest of the class knows no music is loaded.
	 */
	private void closePlayer()
	 {
	   if (this.player != null)
	   {
	     this.player.close();
	     this.player = null;
	   }
	}
	  
	/**
	 * Stops the player, which keeps its media position for a later start.
	 */
	private void pausePlayer()
	{
		if (this.player != null) {
			 try {
				 this.player.stop();
			 } catch (MediaException e) {
				 e.printStackTrace();
			} 
		}
	}
	  
	private void startPlayer() {
		if (this.player != null) {
			try {
				this.player.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}
	  
	private byte playerActive() {
		if (this.player != null) {
			return 1;
		}
		return 0;
	}

	/**
	 * Sets up a text screen: kind 0 is reached after the last story stage and kind 1 after a
	 * failed story song. Kind 0 also loads dialogue 6, unlocks all nine songs through bestLevel 8
	 * and sets stage back to 0. The cell sizes are the characters per row and the rows of a 100 ×
	 * 170 box.
	 */
	private void loadModeScreen(byte kind) {
		this.modeKind = kind;
		this.modeFrame = 0;
		this.modeTimes = new int[] {
				100,80,60,
				40,20,10,
				0,3,0
		};
		this.modeImages = new Image[2];
		this.modeImages[0] = this.imageLoader.loadImage("/menu.c", 0, 1);
		if(this.modeKind == 1) {
			this.modeImages[1] = this.imageLoader.loadImage("/wz.c", 13, 1);
		} else {
				loadDialogText(6);
				this.modeImages[1] = this.imageLoader.loadImage("/top.c", 0, 1);
				this.bestLevel = 8;
				this.stage = 0;
		}
		this.modeCellW = (byte)(100 / Draw.charSpacing);
		this.modeCellH = (byte)(170 / Draw.lineHeight);
	}

	/**
	 * Kind 0 offers only the way back to the main menu; kind 1 can also replay the story stage.
	 */
	private void handleModeKey(int keyCode) {
		if(this.modeKind == 0) {
			switch(keyCode) {
		    	case -7: 
		    		setPendingAction((byte) 3, (byte) 3, (byte) 6);
		    		break;
		    	default:
			}
		} else {
			switch(keyCode) {
			case -6: 
				setPendingAction((byte)9,(byte)9,(byte)6);
				break;
			case -7: 
				setPendingAction((byte) 3, (byte) 3, (byte) 6);
				break;
			default:
			}
		}
	}

	/**
	 * Builds the pause menu items, pauses the music if it is playing and lays out the help pages
	 * in a taller 177 × 240 box. Then it switches straight to state 5 without a transition, so the
	 * play resources stay loaded.
	 */
	private void pauseMenu() {
		this.pauseMenuItems =	new String[] {"回主菜单","继续游戏","游戏设置","游戏帮助"};
		if(volumeFlag == 0) {
			try {
				if(player.getState() == Player.STARTED) {
					pausePlayer();
				}
		}catch (Exception e) {
		}
		}
		this.menuLevel = 0;
	    this.menuIndex = 0;
	    this.dialogWidth = 177;
    	this.dialogHeight = 240;
	    this.totalPages = 0;
	    this.helpFiles = readTextFileHelp();
	    this.helpLines = splitText(this.helpFiles[1],this.dialogWidth / Draw.charSpacing * (this.dialogHeight / Draw.lineHeight));
	    this.totalPages += this.helpLines.length;
    	this.helpLines = splitText(this.helpFiles[this.fileIndex],this.dialogWidth / Draw.charSpacing * (this.dialogHeight / Draw.lineHeight));
    	this.totalPages += this.helpLines.length;
		setScreenState((byte) 5); //设置游戏菜单
	}

	/**
	 * Restarts the music only if it is paused (PREFETCHED), reapplies the volume, which the pause
	 * settings may have changed, and goes straight back to play.
	 */
	private void releasePauseMenu() {
		this.pauseMenuItems = null;
		if(volumeFlag == 0) {
			if(player != null) {
				if(player.getState() == Player.PREFETCHED) {
					startPlayer();
					setVolume(volume);
				}
			}
		}
		setScreenState((byte) 4);
	}

	/**
	 * Counts the frames of a ring rotation; run() resets it to 0 when the rotation ends.
	 */
	private byte animStep = 0;
	/**
	 * Song select column: 0 for the backdrop, 1 for the difficulty.
	 */
	public byte selectColumn;
}
