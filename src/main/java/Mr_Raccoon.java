import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Mr_Raccoon extends MIDlet implements CommandListener{
	
	private Display display;
	private Form fmMain;
	private Command cmExit,cmStart,cmBack;
	private MRAnimationCanvas canvas;
	private RecordStore MR_rs = null;
	final static String REC_STORE = "MrRaccoonScores";
	private int[] scoreArray;
	private int[] TheScore;
	private int bestScore;
	private int lastScore;
	private int presentScore;
	private int gameScore;
	private Alert alAlert;
	private boolean storeExists = true;
	int gameCounter = 0;
	Image im = null;

	
	public Mr_Raccoon(){
		super();
		display = Display.getDisplay(this);
		canvas = new MRAnimationCanvas(this);	
	
		fmMain = new Form("Mr Raccoon");
		cmStart =  new Command("Start", Command.SCREEN, 1);
		cmExit =  new Command("Exit", Command.EXIT, 1);
		try{	
			im = Image.createImage("/smallLogo2.png");
			fmMain.append(new ImageItem(null,im, ImageItem.LAYOUT_CENTER,null));
			}catch(Exception e){System.out.println("error with image load: "+e);}
			
		
		fmMain.append("\nMr Racoon.\nCopyright Acme Studio 2003.\n**Instructions**\n2-Jump\n4-Left\n6-Right");
		fmMain.addCommand(cmStart);
		fmMain.addCommand(cmExit);
		fmMain.setCommandListener(this);
		
		scoreArray = new int[3];
		TheScore = new int[3];
	}//Mr_Raccoon
	
	public void startApp(){
		display.setCurrent(fmMain);
	}//startApp
	
	public void CloseApp(){
		display.setCurrent(fmMain);
	}//CloseApp

	public void pauseApp() {
	}//pauseApp

	public void destroyApp(boolean unconditional) {
	}//destroyApp

	public void commandAction(Command command, Displayable displayable) {
		if (command == cmExit){
			destroyApp(false);
            		notifyDestroyed();	
		}
		else if(command == cmStart){
			display.setCurrent(canvas);
			canvas.repaint();
			openRecStore();
			// openRecStore clears storeExists when the store cannot be opened, so a first run seeds
			// all three slots with 1.
			if(!storeExists){
				for (int i = 0; i <3;i++){
					TheScore[i] = 1;
					}//for
				openRecStoreCreate();
				
				writeFirstData(TheScore);
				closeRecStore();
			}
			else{closeRecStore();}
			// on the first start, replace the logo and intro text with a short banner
			if(gameCounter == 0){
				// Deleting index 1 first keeps index 0 pointing at the logo. In the other order,
				// the second delete would fall outside the form.
				fmMain.delete(1);
				fmMain.delete(0);
				fmMain.append("www.gameportal.example presents Mr Raccoon. Copyright Acme Studio 2003");
				im = null;
			}//if
			gameCounter = gameCounter + 1;
			// Later starts restart the canvas, because it is reused rather than recreated.
			if(gameCounter > 1){canvas.reStartSA();canvas.showNotify();}
		}//else if
	}//commandAction
	
	
	/*This diplays the scores.*/
	public void displayScore(){
		// Last Score is the value read from slot 1 before this game's score replaced it, so it
		// shows the previous game's result.
		alAlert = new Alert("Score","\nScore:\n"+gameScore+"\nLast Score:\n"+lastScore+"\nBest Score\n"+TheScore[2],null,null);
		// The alert stays up until the player dismisses it, and then the main form is shown.
		alAlert.setTimeout(Alert.FOREVER);
		display.setCurrent(alAlert,fmMain);
	}//displayScore
	
	/*This opens the Record store, creating it if it does not exist.*/
	public void openRecStoreCreate(){
		try{
		MR_rs = RecordStore.openRecordStore(REC_STORE, true);
		storeExists = true;
		}catch(Exception e){
			storeExists = false;
			System.out.println(" there is an error in openRecStoreCreate:  "+e); 
			  }//catch
	}//openRecStoreCreate
	
	/*This writes the first scores to the RMS if the store does not exists.*/
	public void writeFirstData(int [] stuff){
			try{
				ByteArrayOutputStream bOutput= new ByteArrayOutputStream();
				DataOutputStream dOutput = new DataOutputStream(bOutput);
				for(int loop = 0; loop < stuff.length; loop++){
				dOutput.writeInt(stuff[loop]);
				dOutput.flush();
				byte[] b = bOutput.toByteArray();
				MR_rs.addRecord(b, 0, b.length);
				// The reset keeps each record at exactly one 4-byte int instead of a growing
				// prefix of earlier values.
				bOutput.reset();}//for
				bOutput.close();
				dOutput.close();
			}catch(Exception e){System.out.println(" there is an error in write streams1:  "+e); }//catch
		}//writeFirstData.
		
		
		/*This stores the score of the finished game.*/
	public void RRScore(int score){
		// This keeps the finished game's score until RMSScore saves it.
		gameScore = score;
	}//RRScore
		
	public void RMSScore(){
			openRecStore();
			// The stored best must be read before calculateScore compares it and overwrites the
			// records.
			readStream();
			calculateScore();
			writeScores();
			closeRecStore();
			displayScore();
		}//RMSScore
		
		
		
		
		/*This opens the RMS if it already exists.*/
		public void openRecStore(){
			try{MR_rs = RecordStore.openRecordStore(REC_STORE, false); }
			catch(Exception e){storeExists = false;}//catch
					  }//openRecStore
					  
		/*This closes the RMS.*/
		public void closeRecStore(){
			try{
				MR_rs.closeRecordStore();
			}catch (Exception e){System.out.println(" there is an error closing  the RMS:  "+e); }//catch
		}//closeRecStore
		
		/*This writes the scores to an array.*/
		public void writeScores(){
			TheScore[0] = gameScore;
		}//writeScores
		
		/*This writes the scores to the RMS.*/
		public void writeStream(int[] stuff){
			try{
				ByteArrayOutputStream bOutput= new ByteArrayOutputStream();
				DataOutputStream dOutput = new DataOutputStream(bOutput);
				for(int loop = 0; loop < stuff.length; loop++){
				dOutput.writeInt(stuff[loop]);
				dOutput.flush();
				byte[] b = bOutput.toByteArray();
				// This relies on writeFirstData having added exactly three records to a new store,
				// so their IDs are 1, 2 and 3 in slot order.
				MR_rs.setRecord(loop + 1, b , 0, b.length );
				bOutput.reset();}//for
				bOutput.close();
				dOutput.close();
			}catch(Exception e){System.out.println(" there is an error in write streams:  "+e); }//catch
		}//writeStream 
		
		/*This reads the scores from the RMS.*/
		public void readStream(){
			try{
				// The 50-byte buffer is reused for every record. Each record holds one 4-byte int,
				// so only the first four bytes are read.
				byte[] b = new byte[50];
				ByteArrayInputStream bInput= new ByteArrayInputStream(b);
				DataInputStream dInput = new DataInputStream(bInput);
				// Record IDs start at 1 and map to array slots 0..2. A store with more than three
				// records would overflow scoreArray, and the catch would then end the loop.
				for(int i = 1; i<=MR_rs.getNumRecords();i++){
				MR_rs.getRecord(i, b, 0);
				scoreArray[i-1] = dInput.readInt();
				// Rewinding to the start of the buffer makes the next readInt see the freshly
				// copied record.
				bInput.reset();
				}//for
				presentScore = scoreArray[0];
				lastScore = scoreArray[1];
				bestScore = scoreArray[2];
				bInput.close();
				dInput.close();
			}catch(Exception e){System.out.println(" there is an error in read streams1:  "+e); }//catch
		}//readStream
		
		/*This calculates the scores and writes them to the RMS.*/
		public void calculateScore(){
			presentScore = gameScore;
			TheScore[0] = gameScore;
			TheScore[1] = gameScore;
			// For example, with a stored best of 40, a score of 55 saves {55,55,55} and a score of
			// 30 saves {30,30,40}.
			if(gameScore > bestScore){TheScore[2] = gameScore;}
			else {TheScore[2] = bestScore;}
			writeStream(TheScore);
		}//calculateScore
	

}//Mr_Raccoon
