/*
 * Modal AWT dialog that lets a user run the owning service's health check interactively. It shows
 * a Close button, an optional command button labelled with the given text, a read-only text field
 * and a status line drawn by paint. Pressing the command button runs actionCheckHealth
 * synchronously on the AWT event thread. The outcome stays in the dialog for the caller to read
 * through getString and getJposException after it closes.
 */
package jp.co.calvanor.jpos152;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jpos.JposException;

public class HealthDialog extends Dialog implements ActionListener, WindowListener
{
	private	Button	m_CommandButton = null;
	private	Button	m_CloseButton = null;
	private	String	m_DisplayString = null;
	/**
	 * Stays "Cancelled" unless a check succeeds; a failed check leaves it unchanged.
	 */
	private	String	m_ResultString = new String("Cancelled");
	private	String	m_ButtonString = new String("");
	private TextField	m_txtField = new TextField("");
	private CommonService m_CommonService = null;

	private	JposException	m_jex = null;

	public HealthDialog(CommonService owner, Frame frame, String title, String str)
	{
		super(frame, title, true);	// create a modal dialog
		m_CommonService = owner;
		setSize(320, 160);
		// Null layout, so every component is placed by the fixed sizes and positions set below.
		setLayout(null);

		m_CloseButton = new Button("Close");
		m_CloseButton.setSize(100, 30);
		m_CloseButton.setLocation(210, 30);
		this.add(m_CloseButton);
		m_CloseButton.addActionListener(this);

		// With no command text, only Close is shown and m_ButtonString stays empty.
		if (str == null)
		{
			m_CommandButton = null;
		}
		else
		{
			m_ButtonString = str;
			m_CommandButton = new Button(m_ButtonString);
			m_CommandButton.setSize(100, 30);
			m_CommandButton.setLocation(210, 65);
			this.add(m_CommandButton);
			m_CommandButton.addActionListener(this);
		}

		m_txtField.setLocation(10, 120);
		m_txtField.setSize(300, 30);
		m_txtField.setEditable(false);
		this.add(m_txtField);

		this.addWindowListener(this);
	}

	public void actionPerformed(ActionEvent event) {
		((Button)event.getSource()).getLabel();

		if (event.getSource() instanceof Button) {
			String label = ((Button)event.getSource()).getLabel();
			// The command label is tested before "Close", so a button whose label matches
			// m_ButtonString always runs the check.
			if (label.equals(m_ButtonString))
			{
				// Both buttons are greyed out while the check runs and are re-enabled whether it
				// succeeds or throws.
				m_CommandButton.setEnabled(false);
				m_CloseButton.setEnabled(false);

				try
				{
					setTextinText("");
					m_CommonService.actionCheckHealth();
					m_DisplayString = "Complete";
					m_ResultString = "Complete";
					m_jex = null;
				}
				catch( JposException jex )
				{
					m_DisplayString = "JPOS Exception : Error Code -";
					m_DisplayString = m_DisplayString + jex.getErrorCode();
					// Kept so the caller can inspect the failure after the dialog closes; a later
					// successful check sets it back to null.
					m_jex = jex;
				}
				m_CommandButton.setEnabled(true);
				m_CloseButton.setEnabled(true);
				repaint();
			}
			else if (label.equals("Close"))
			{
				dispose();
			}
		}
	}
	public JposException getJposException()
	{
		return m_jex;
	}

	public String getString()
	{
		return m_ResultString;
	}

	/**
	 * Draws the status text just above the text field; m_DisplayString comes from setString or
	 * from the last check.
	 */
	public void	paint(Graphics g)
	{
		g.drawString(m_DisplayString, 10, 110);
	}

	public void	setResultString(String str)
	{
		m_ResultString = new String(str);
	}

	public void	setString(String str)
	{
		m_DisplayString = str;
		repaint();
	}

	public void	setTextinText(String str)
	{
		m_txtField.setText(str);
	}

	public void windowActivated(WindowEvent event)
	{
	}

	public void	windowClosed(WindowEvent event)
	{
	}

	/**
	 * Closing the window frame disposes the dialog just as the Close button does.
	 */
	public void windowClosing(WindowEvent event)
	{
		dispose();
	}

	public void windowDeactivated(WindowEvent event)
	{
	}

	public void windowDeiconified(WindowEvent event)
	{
	}

	public void windowIconified(WindowEvent event)
	{
	}

	public void windowOpened(WindowEvent event)
	{
	}
}
