/*
 * Shows a bordered group in which the user picks a provider from one list and an encryption
 * algorithm for that provider from a second list, with a label naming the current algorithm. The
 * provider-to-algorithms map is read once, in the constructor, from CipherUtil.getPbeProviders,
 * and the listeners and setAlgorithm all use it. Selecting a provider refills the algorithm list
 * through populateAlgorithmList, which picks a default and refreshes the label. Selecting an
 * algorithm only refreshes the label. Callers read the choice back with getSelectedProvider and
 * getSelectedAlgorithm, which give null when their list has no selection.
 */
package com.s10r.manager.dialogs;

import com.s10r.crypto.CipherUtil;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Allows the user to select the provider and algorithm he wants to use to encrypt a container.
 */
class EncryptionSelectionComposite extends Composite {

	private List providerList;
	private List algorithmList;
	/**
	 * Maps each provider name to its algorithm names. The keys fill providerList once, and the
	 * value for the selected provider refills algorithmList on every provider selection.
	 */
	private Map<String, Set<String>> providers;
	/**
	 * Shows "TBD" until some algorithm becomes the single selection in algorithmList.
	 */
	private Label selectedAlgLabel;

	/**
	 * Creates an EncryptionSelectionComposite.
	 */
	public EncryptionSelectionComposite(Composite parent, int style) {
		super(parent, style);
		// Loaded before any widget is built, because the provider list is filled from its keys
		// further down.
		providers = CipherUtil.getPbeProviders();

		FillLayout bl = new FillLayout();
		setLayout(bl);

		Group group = new Group(this, SWT.BORDER);
		group.setText("Encryption Algorithm");
		GridLayout gl = new GridLayout();
		group.setLayout(gl);
		// With two columns, children fill rows in creation order: "Selected:" and
		// selectedAlgLabel, then the separator spanning both cells, then the "Provider:" and
		// "Algorithm:" captions, then the two lists side by side.
		gl.numColumns = 2;

		{
			Label l = new Label(group, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
			l.setText("Selected:");
			l.setLayoutData(gd);

			selectedAlgLabel = new Label(group, SWT.NONE);
			selectedAlgLabel.setText("TBD");
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			selectedAlgLabel.setLayoutData(gd);

			// separator
			Label separator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = SWT.FILL;
			gd.horizontalSpan = 2;
			separator.setLayoutData(gd);
		}

		{
			// first labels
			Label l = new Label(group, SWT.NONE);
			l.setText("Provider:");

			l = new Label(group, SWT.NONE);
			l.setText("Algorithm:");

		}
		{
			// Without SWT.MULTI this list holds at most one selection, which the listener below
			// reads as element 0. Providers appear in the key iteration order of the map.
			providerList = new List(group, SWT.BORDER | SWT.V_SCROLL);
			GridData gd = new GridData(SWT.NONE, SWT.FILL, false, false);
			// Both lists get the same 150-pixel height hint, so they line up in their shared row.
			gd.heightHint = 150;
			providerList.setLayoutData(gd);

			// populate
			for (String provider : providers.keySet()) {
				providerList.add(provider);
			}

		}
		{
			algorithmList = new List(group, SWT.BORDER | SWT.V_SCROLL);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.heightHint = 150;
			algorithmList.setLayoutData(gd);
		}

		providerList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Element 0 is the provider just clicked. Its set of algorithm names replaces the
				// previous contents of the algorithm list.
				String provider = providerList.getSelection()[0];
				populateAlgorithmList(algorithmList, providers.get(provider), selectedAlgLabel);
			}
		});

		algorithmList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				updateSelectedAlgorithmLabel(selectedAlgLabel, algorithmList);
			}
		});

	}

	private static void updateSelectedAlgorithmLabel(Label selectedAlgLabel, final List algorithmList) {
		// The label changes only when exactly one algorithm is selected; otherwise it keeps its
		// previous text.
		if (algorithmList.getSelectionCount() == 1) {
			selectedAlgLabel.setText(algorithmList.getSelection()[0]);
		}
	}

	/**
	 * Clears the list and adds the algorithms in set order, selecting any that CipherUtil marks as
	 * preferred; if none is preferred, the first entry is selected. For example, with entries A,
	 * B, C where only B is preferred, index 1 is selected and the label shows B; with none
	 * preferred, index 0 and A are used.
	 */
	protected static void populateAlgorithmList(List algorithmList, Set<String> algorithms, Label selectedAlgLabel) {
		algorithmList.removeAll();
		// Counts the index that each added algorithm receives, because select takes a position
		// rather than a name.
		int i = 0;
		for (String algorithm : algorithms) {
			algorithmList.add(algorithm);
			if (CipherUtil.isPreferredAlgoritm(algorithm)) {
				algorithmList.select(i);
			}
			i++;
		}

		if (algorithmList.getSelectionCount() == 0) {
			algorithmList.setSelection(0);
		}

		updateSelectedAlgorithmLabel(selectedAlgLabel, algorithmList);
	}

	public String getSelectedProvider() {
		// Null when the user has not picked a provider and setAlgorithm has not been called.
		return providerList.getSelectionCount() > 0 ? providerList.getSelection()[0] : null;
	}

	public String getSelectedAlgorithm() {
		return algorithmList.getSelectionCount() > 0 ? algorithmList.getSelection()[0] : null;
	}

	/**
	 * Order matters: select the provider, repopulate its algorithms (which picks a default), then
	 * override that default with the given algorithm and name it in the label.
	 */
	public void setAlgorithm(String provider, String algorithm) {
		System.out.println("EncryptionSeelectionComposite.setAlgorithm(provider = " + provider + ", algorithm = " + algorithm + ")");
		// The provider must be a key of providers: otherwise get returns null, and the for-each in
		// populateAlgorithmList throws a NullPointerException.
		providerList.setSelection(providerList.indexOf(provider));
		populateAlgorithmList(algorithmList, providers.get(provider), selectedAlgLabel);
		algorithmList.setSelection(algorithmList.indexOf(algorithm));
		updateSelectedAlgorithmLabel(selectedAlgLabel, algorithmList);
	}

}
