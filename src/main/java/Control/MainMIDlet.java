/*
 * Shows the game canvas as soon as it is constructed, and can build a form that asks for a name of
 * up to three characters. buildNameForm creates the form and registers this object as its command
 * listener. commandAction then passes the entered name to the canvas, drops the form objects and
 * returns the display to the canvas in its previous state.
 */
package Control;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet implements CommandListener{
	Display display;
	private GameScreen canvas = new GameScreen(this);
	private TextField nameField;
	Form form;
	private Alert alert;
	private Command okCommand;

	public MainMIDlet(){
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}

	protected void destroyApp(boolean unconditional){}
	protected void pauseApp(){}
	protected void startApp(){}
	
	// 创建名称表单
	public final void buildNameForm() {
		form = new Form("");
		nameField = new TextField("请输入名称: ", "", 3, TextField.ANY);
		alert = new Alert("提示: ", "", null, AlertType.ERROR);
		alert.setTimeout(1000);
		form.append(nameField);
		okCommand = new Command("确定",Command.SCREEN, 1);
		form.addCommand(okCommand);

		//设置回调接口监听
		form.setCommandListener(this);

	}

	public void commandAction(Command c, Displayable d){
		if(c==okCommand){
			// An empty name is replaced with a default and the form stays up, so the player must
			// press OK again to save it.
			if (nameField.getString().equals("")) {
				nameField.setString("玩家");
				return;
			}
			canvas.saveStageName(nameField.getString());
			this.form = null;
			this.nameField = null;
			this.alert = null;
			this.okCommand = null;
			System.gc();
			
			canvas.setScreenState(canvas.previousState);
			Display.getDisplay(this).setCurrent(this.canvas);
		}
	}
	
	

	public final void openLink() {
		try {
			this.platformRequest("http://portal.example/gamecms/go/jpgd");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
