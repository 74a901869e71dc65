// Stand-in for the installer host's custom-code API (the host program is not available):
// only the members the custom code calls, written from those callers.
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A modal message dialog with a default button (1) and an optional cancel button (2). */
public class ZGStandardDialog extends Dialog implements ActionListener {
    private final Button btnDefault = new Button("OK");
    private final Button btnCancel = new Button("Cancel");
    private int nLastButton = 0;

    public ZGStandardDialog(Frame owner, String sTitle, String sMessage) {
        super(owner, sTitle, true);
        setLayout(new BorderLayout(8, 8));
        Label lblTitle = new Label(sTitle);
        lblTitle.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
        add(lblTitle, BorderLayout.NORTH);
        TextArea txtMessage = new TextArea(sMessage, 6, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
        txtMessage.setEditable(false);
        add(txtMessage, BorderLayout.CENTER);
        Panel pButtons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        pButtons.add(btnCancel);
        pButtons.add(btnDefault);
        add(pButtons, BorderLayout.SOUTH);
        btnCancel.setVisible(false);
        btnDefault.addActionListener(this);
        btnCancel.addActionListener(this);
        pack();
        setLocationRelativeTo(owner);
    }

    public void setDefaultButtonLabel(String sLabel) {
        btnDefault.setLabel(sLabel);
        pack();
    }

    public void setCancelButtonVisible(boolean bVisible) {
        btnCancel.setVisible(bVisible);
        pack();
    }

    public void setCancelButtonLabel(String sLabel) {
        btnCancel.setLabel(sLabel);
        pack();
    }

    /** 1 for the default button, 2 for the cancel button, 0 before any was pressed. */
    public int getLastButtonPressed() {
        return nLastButton;
    }

    public void actionPerformed(ActionEvent e) {
        nLastButton = e.getSource() == btnCancel ? 2 : 1;
        setVisible(false);
    }
}
