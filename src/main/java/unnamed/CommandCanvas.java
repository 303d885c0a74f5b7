/*
 * Abstract canvas that listens for its own two blank OK commands and passes each one on to the
 * subclass's onCommand as an integer code.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandCanvas extends Canvas implements CommandListener {

	/**
	 * commandAction matches these two slots by identity to choose the code.
	 */
	private Command[] commands;

	public CommandCanvas() {
		setCommandListener(this);

		commands = new Command[2];
		commands[0] = new Command(" ", Command.OK, 1);
		commands[1] = new Command(" ", Command.OK, 2);

		addCommand(commands[0]);
		addCommand(commands[1]);
	}

	public abstract void onCommand(int code);

	public final void commandAction(Command c, Displayable d) {
		// Map the two soft commands onto the key codes handled by onCommand
		int key = 0;
		if (c == commands[0]) key = 65530;
		if (c == commands[1]) key = 65531;
		
		// Any other command still reaches onCommand, with code 0.
		onCommand(key);
	}
}
