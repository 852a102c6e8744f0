package com.s10r.manager.actions;

import com.s10r.manager.model.PasswordEntry;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Opens the selected entry's URL in the external browser.
 */
public class OpenUrlAction extends PasswordEntryAction
		implements ActionFactory.IWorkbenchAction, IObjectActionDelegate {

	public static final String ID = "manager_rcp.OpenUrlAction";
	
	public OpenUrlAction() {}
	
	public OpenUrlAction(IWorkbenchWindow window) {
		super(window);
		setId(ID);
		setActionDefinitionId(ID);
		setText("Open URL");
		setToolTipText("Open URL in browser");
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("manager_rcp",
			"icons/link_go.png"));
	}

	/**
	 * Opens the url of the selected entry in the external browser.
	 */
	@Override
	public void run() {
		// get the url of the selected entry
		PasswordEntry entry = getSelectedPasswordEntry();
		// With no entry selected, or a null or empty URL, nothing is opened.
		if (entry == null || entry.getUrl() == null || entry.getUrl().length() <= 0) {
			return;
		}
		String url = entry.getUrl();
		// if url doesn't start with a scheme (http:, ftp:, file:, ...), add http://
		if (url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:/.*") == false)
			url = "http://" + url;
		// open url
		openLink(url);
	}

	public void run(IAction action) {
		run();
	}
	
	/**
	 * Open the url in the external web browser. 
	 * @param href The url to open. 
	 */
	protected void openLink(String href) {

		if (href.startsWith("file:")) {
			// normalize to the file:/// form
			href = href.substring(5);
			while (href.startsWith("/"))
				href = href.substring(1);
			href = "file:///" + href;
		}

		IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench()
				.getBrowserSupport();

		try {
			// Always uses the external browser.
			IWebBrowser browser = browserSupport.getExternalBrowser();
			System.out.println("openLink href = " + href);
			System.out.println("  browser class = " + browser.getClass().getName());
			// A malformed URL or a browser failure is only printed, and nothing is opened.
			browser.openURL(new URL(href));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

}
