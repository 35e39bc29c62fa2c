package jp.co.calvanor.jpos152.cscan;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Modal dialog that shows the image scanned by the check health. OK or closing the window
 * disposes it.
 */
public class ShowImageDialog extends Dialog implements ActionListener, WindowListener
{
	private	Button	m_OKButton = null;
	private	Image	m_Image = null;

	public ShowImageDialog(Frame frame, String title)
	{
		// Modal, so showing it blocks the caller until it is disposed.
		super(frame, title, true);	// create a modal dialog
		setSize(640, 480);
		// No layout manager; setImage places the button by hand.
		setLayout(null);

		m_OKButton = new Button("OK");
		m_OKButton.setSize(80, 30);
		this.add(m_OKButton);
		m_OKButton.addActionListener(this);

		this.addWindowListener(this);
	}

	/**
	 * Sets the image and sizes the dialog to it, with the OK button below.
	 */
	public void setImage(Image image)
	{
		m_Image = image;
		// addNotify creates the peer so getInsets gives the real border sizes instead of zeros.
		addNotify();
		Insets	in = getInsets();
		// At least 200 wide so the 80-px button fits; getWidth/getHeight return -1 until the size
		// is known, which then gives 200 and 0.
		int	iWidth = Math.max(image.getWidth(this), 200);
		int	iHeight = Math.max(image.getHeight(this), 0);
		setSize(in.left + iWidth + in.right, in.top + iHeight + 50 + in.bottom);
		// Centered under the image, e.g. width 200 puts it at left + 60, 10 px below the image
		// within the 50 extra.
		m_OKButton.setLocation(in.left + (iWidth - 80) / 2, in.top + iHeight + 10);
		repaint();
	}

	public void actionPerformed(ActionEvent event)
	{
		dispose();
	}

	public void	paint(Graphics g)
	{
		if (m_Image != null)
		{
			g.drawImage(m_Image, getInsets().left, getInsets().top, this);
		}
	}

	public void windowActivated(WindowEvent event)
	{
	}

	public void	windowClosed(WindowEvent event)
	{
	}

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
