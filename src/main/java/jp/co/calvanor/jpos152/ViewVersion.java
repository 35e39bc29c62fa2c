/*
 * Shows a small fixed-size window with a service file name, a build label and an OK button.
 * Pressing OK or closing the window ends the whole process through System.exit(0).
 */
package jp.co.calvanor.jpos152;

import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ViewVersion extends Frame implements ActionListener, WindowListener {

    /**
     * Registered only on the OK button, so any click ends the JVM at once with status 0.
     */
    public void actionPerformed(ActionEvent actionevent) {
		System.exit(0);
    }

    private void init() {
        setSize(300, 150);
        // With no layout manager, each component needs the explicit location and size set below;
        // without them it stays at zero size and is not seen.
        setLayout(null);
        setTitle("EPSON JavaPOS ADK 1.52L");
        // Style 0 is Font.PLAIN.
        setFont(new Font("Dialog", 0, 15));
        Component label;
        (label = new Label("File : epsonJposService152.jar")).setLocation(30, 30);
        label.setSize(240, 30);
        add(label);

        (label = new Label("Build : 1005112")).setLocation(30, 60);
        label.setSize(240, 30);
        add(label);

        Button button;
        (button = new Button("OK")).setLocation(125, 110);
        button.setSize(50, 30);
        button.addActionListener(this);
        add(button);
        // Without this listener the close box would do nothing, since windowClosing is the only
        // window handler that exits.
        addWindowListener(this);
    }
	
    public static void main(String args[]) {
        ViewVersion version;
        (version = new ViewVersion()).init();
        version.show();
    }

	public void windowActivated(WindowEvent windowevent) {
	}
	
	public void windowClosed(WindowEvent windowevent) {
	}

	public void windowClosing(WindowEvent windowevent) {
		System.exit(0);
	}
	
	public void windowDeactivated(WindowEvent windowevent) {
	}
	
	public void windowDeiconified(WindowEvent windowevent) {
	}
	
	public void windowIconified(WindowEvent windowevent) {
	}
	
	public void windowOpened(WindowEvent windowevent) {
	}
	
}
