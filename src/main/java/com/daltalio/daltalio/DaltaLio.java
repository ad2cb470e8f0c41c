package com.daltalio.daltalio;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Area;
import unnamed.ConfirmDialog;
import unnamed.Coords;
import unnamed.DialogListener;
import unnamed.MapCanvas;
import unnamed.MapLoader;
import unnamed.SearchHandler;
import unnamed.Settings;
import unnamed.TimedAlert;
import unnamed.WaitScreen;

/**
 * A single listener serves every screen. Handlers tell commands and screens apart by reference
 * identity, so each command and form must stay a single shared instance.
 */
public class DaltaLio extends MIDlet implements CommandListener,
		ItemStateListener, DialogListener {
	/**
	 * All application settings
	 */
	private Settings settings;

	/**
	 * Application's main canvas, which displays the map
	 */
	private MapCanvas mapCanvas;

	/**
	 * Map loading engine. Implemented as a separate thread.
	 */
	public MapLoader mapLoader;

	/**
	 * display manager object
	 */
	private Display display;

	/**
	 * previously displayed screen, for various uses
	 */
	private Displayable previousScreen;

	/**
	 * search engine object
	 */
	private SearchHandler searchHandler;

	// Commands

	private final Command backCommand = new Command("geri", Command.BACK, 0);
	private final Command cancelCommand = new Command("legv et", Command.BACK, 1);
	private final Command okCommand = new Command("OK", Command.OK, 2);
	private final Command selectCommand = new Command("sec", Command.SCREEN, 3);
	private final Command setSatelliteCommand = new Command("Peyk", Command.SCREEN, 4);
	private final Command setMapCommand = new Command("xerite", Command.SCREEN, 5);
	private final Command resizeCommand = new Command("Boyutme", Command.SCREEN, 6);
	private final Command selectAreaCommand = new Command("Erazi", Command.SCREEN, 7);
	private final Command searchCommand = new Command("axtar", Command.SCREEN, 8);
	private final Command settingsCommand = new Command("koklenme", Command.SCREEN, 9);
	private final Command aboutCommand = new Command("Haqqinda", Command.SCREEN, 10);
	private final Command exitCommand = new Command("Cix", Command.EXIT, 11);
	private final Command saveCurrentCommand = new Command("Indikini saxla", Command.SCREEN, 12);
	private final Command infoCommand = new Command("Melumat", Command.SCREEN, 13);
	private final Command editCommand = new Command("duzenle", Command.SCREEN, 14);
	private final Command deleteCommand = new Command("sil", Command.SCREEN, 15);
	private final Command startupCommand = new Command("bashlangic ucun sec",
			Command.SCREEN, 16);
	private final Command showResultsCommand = new Command("axirinci neticeler",
			Command.SCREEN, 17);
	private final Command saveCommand = new Command("Yadda saxla", Command.SCREEN,	18);
	private final Command viewCommand = new Command("goruntu", Command.OK, 19);
	private final Command viewInfoCommand = new Command("melumata bax",Command.SCREEN, 20);
	private final Command newSearchCommand = new Command("yeni axtarish",	Command.SCREEN, 21);
	private final Command loadDefaultsCommand = new Command("ozunde olanlar", Command.SCREEN, 22);

	// UI Elements

	/**
	 * this list offers zoom in, zoom out and arbitrary zoom selection
	 */
	private final List sizeList = new List("Boyutme", Choice.IMPLICIT,
			new String[] { "daha boyuk", "kiciltme:", "Boyudcu sec" },
			new Image[3]);

	/**
	 * this list holds the user's select areas and special operations
	 */
	private final List areaList = new List("Erazi", Choice.IMPLICIT);

	/**
	 * form to select current map size
	 */
	private final Form sizeForm = new Form("Boyudcu sec");

	/**
	 * The maximum of 1 is only a placeholder. chooseSize sets the real limit before this gauge is
	 * shown.
	 */
	private final Gauge sizeGauge = new Gauge("boyutme seviyyesi", true, 1, 0);

	/**
	 * display location information
	 */
	private final Form areaForm = new Form("erazini goster");

	/**
	 * area name
	 */
	private final StringItem areaNameItem = new StringItem("Erazinin adi","");

	/**
	 * area map mode
	 */
	private final StringItem modeItem = new StringItem("mod:", "");

	/**
	 * map size level
	 */
	private final StringItem sizeLevelItem = new StringItem("boyutme seviyyesi", "");

	/**
	 * east/west coordinate of the area
	 */
	private final StringItem eastItem = new StringItem("En daire:", "");

	/**
	 * north/south coordinate of the area
	 */
	private final StringItem northItem = new StringItem("En daire:", "");

	/**
	 * edit and save location details
	 */
	private final Form editForm = new Form("erazini duzenle");

	private final TextField nameField = new TextField("Erazinin adi", "",
			100, TextField.ANY);

	private final ChoiceGroup modeChoice = new ChoiceGroup("mod:", Choice.EXCLUSIVE);

	private final TextField eastField = new TextField("en dairesi (e):", "", 15, TextField.ANY);

	private final TextField northField = new TextField("En daire (N):","", 15, TextField.ANY);

	private final Gauge editSizeGauge = new Gauge("boyutme seviyyesi",true, 1, 0);

	/**
	 * confirm area deletions
	 */
	private final ConfirmDialog confirmDialog = new ConfirmDialog();

	/**
	 * search engine query
	 */
	private final Form searchForm = new Form("axtar");

	/**
	 * what to search
	 */
	private final TextField queryField = new TextField("Ne:", "", 50,TextField.ANY);

	private final TextField locationField = new TextField("harda:", "", 50, TextField.ANY);

	private final ChoiceGroup searchModeChoice = new ChoiceGroup("mod:", Choice.EXCLUSIVE);

	private final Gauge searchSizeGauge = new Gauge("boyutme seviyyesi", true,1, 0);

	/**
	 * message to display while waiting for request
	 */
	private final WaitScreen waitScreen = new WaitScreen("axtarir..");

	private final StringItem waitItem = new StringItem("","mapsite.example...axtarilir..");

	/*
	 * search results
	 */
	private final List resultsList = new List("axtarishin neticeleri", Choice.IMPLICIT);

	/**
	 * edit proxy and advanced server settings
	 */
	private final Form proxyForm = new Form("koklenme");

	private final ChoiceGroup proxyStatusChoice = new ChoiceGroup("Proxy Status: ", Choice.MULTIPLE);

	private final TextField proxyServerField = new TextField("Proxy Server: ", "", 40, TextField.ANY);

	private final TextField proxyPortField = new TextField("Proxy Port: ", "", 5,TextField.NUMERIC);

	private final TextField proxyUserField = new TextField("Proxy istif.adi : ", "",20, TextField.ANY);

	private final TextField proxyPasswordField = new TextField("proxy password:", "", 20, TextField.PASSWORD);

	private final ChoiceGroup directionChoice = new ChoiceGroup("merkeze dogru", Choice.EXCLUSIVE);

	private final ChoiceGroup cacheModeChoice = new ChoiceGroup("yaddash modu", Choice.EXCLUSIVE);

	/**
	 * The maximum is 12 and the start value is 4. itemStateChanged enforces the lower bound.
	 */
	private final Gauge cacheSizeGauge = new Gauge("cache hecmi:",true, 12, 4);

	/**
	 * display program information
	 */
	private final Form aboutForm = new Form("Haqqinda");

	private final StringItem versionItem = new StringItem("Mobile GMaps 1.02\n","");

	private final StringItem creditsItem = new StringItem("", "\nhttp://wap.mapsite.example\nBuild date: July 3, 2005\n\nThe Mobile GMaps software is copyright \u00a9 2005 by Alex Sample.\n\nAll map tile and satellite images displayed by this program are copyright \u00a9 by Google, Inc. and their partners. All searches are performed by Google Maps.\n\nThis program is NOT officially supported by Google. Use it at your own risk!\n");

	/**
	 * message to display while shutting down the application
	 */
	private final WaitScreen exitWaitScreen = new WaitScreen("cixir");

	/**
	 * message to display during shutdown
	 */
	private final StringItem exitItem = new StringItem("","mapsite.example... Gozleyin");

	/**
	 * display for not implemented commands
	 */
	private final Alert notImplementedAlert = new Alert("Not Implemented");

	/**
	 * display for invalid form inputs
	 */
	private final Alert invalidInputAlert = new Alert("sehv daxil edilme");

	/**
	 * timed alert for temporary conformation screens
	 */
	private final TimedAlert timedAlert = new TimedAlert();

	/**
	 * warning alert for important conformation screens
	 */
	private final Alert warningAlert = new Alert("");

	// MIDlet implementation

	/**
	 * perform startup tasks, such as initialize the settings class, create the
	 * user interface, and start any required background tasks.
	 * 
	 * @exception MIDletStateChangeException
	 *                if any error occurs
	 */
	public final void startApp() throws MIDletStateChangeException {
		// on a resume after pauseApp the screens and the loader already exist
		if (settings != null)
			return;

		// load any saved settings
		settings = new Settings();
		settings.load();

		// setup map canvas
		mapCanvas = new MapCanvas(settings, this);

		// add appropriate map mode command
		if (mapCanvas.mode == 1)
			mapCanvas.addCommand(setMapCommand);
		else
			mapCanvas.addCommand(setSatelliteCommand);

		// add remaining canvas commands
		mapCanvas.addCommand(resizeCommand);
		mapCanvas.addCommand(selectAreaCommand);
		mapCanvas.addCommand(searchCommand);
		mapCanvas.addCommand(settingsCommand);
		mapCanvas.addCommand(aboutCommand);
		mapCanvas.addCommand(exitCommand);
		mapCanvas.setCommandListener(this);

		// create background loading thread
		mapLoader = new MapLoader(settings.cacheSize, settings.useProxy ? settings.proxy : null, mapCanvas);
		mapLoader.start();
		mapCanvas.init();

		// setup size list
		sizeList.addCommand(selectCommand);
		sizeList.addCommand(backCommand);
		sizeList.setCommandListener(this);

		// fill area list
		loadAreaList();
		areaList.addCommand(selectCommand);
		areaList.addCommand(saveCurrentCommand);
		areaList.addCommand(infoCommand);
		areaList.addCommand(editCommand);
		areaList.addCommand(deleteCommand);
		areaList.addCommand(startupCommand);
		areaList.addCommand(backCommand);
		areaList.setCommandListener(this);

		// setup size gauge form
		sizeForm.append(sizeGauge);
		sizeForm.addCommand(okCommand);
		sizeForm.addCommand(cancelCommand);
		sizeForm.setCommandListener(this);

		// fill area info form
		areaForm.append(areaNameItem);
		areaForm.append(modeItem);
		areaForm.append(northItem);
		areaForm.append(eastItem);
		areaForm.append(sizeLevelItem);
		areaForm.addCommand(okCommand);
		areaForm.addCommand(backCommand);
		areaForm.setCommandListener(this);

		// fill save area form
		for (int i = 0; i < DialogListener.modeNames.length; i++)
			modeChoice.append(DialogListener.modeNames[i], null);

		editForm.append(nameField);
		editForm.append(modeChoice);
		editForm.append(northField);
		editForm.append(eastField);
		editForm.append(editSizeGauge);
		editForm.addCommand(saveCommand);
		editForm.addCommand(viewCommand);
		editForm.addCommand(cancelCommand);
		editForm.setCommandListener(this);
		editForm.setItemStateListener(this);

		// fill search form
		searchForm.append(queryField);
		searchForm.append(locationField);
		for (int i = 0; i < DialogListener.modeNames.length; i++)
			searchModeChoice.append(DialogListener.modeNames[i], null);

		searchForm.append(searchModeChoice);
		searchForm.append(searchSizeGauge);
		searchForm.addCommand(searchCommand);
		searchForm.addCommand(showResultsCommand);
		searchForm.addCommand(backCommand);
		searchForm.setCommandListener(this);
		searchForm.setItemStateListener(this);

		// fill wait screen
		waitScreen.form.append(waitItem);

		resultsList.addCommand(newSearchCommand);
		resultsList.addCommand(saveCommand);
		resultsList.addCommand(viewCommand);
		resultsList.addCommand(viewInfoCommand);
		resultsList.addCommand(backCommand);
		resultsList.setCommandListener(this);

		// This is the only entry, so index 0 is the on/off flag for the proxy.
		proxyStatusChoice.append("aciq", null);

		proxyForm.append(proxyStatusChoice);
		proxyForm.append(proxyServerField);
		proxyForm.append(proxyPortField);
		proxyForm.append(proxyUserField);
		proxyForm.append(proxyPasswordField);

		// Index 0 maps to loadFromCenter being true and index 1 to false, as read and written in
		// showProxySettings and saveForm.
		directionChoice.append("X", null);
		directionChoice.append("hecne", null);
		proxyForm.append(directionChoice);

		// Index 1 maps to lowMemory being true.
		cacheModeChoice.append("Normal", null);
		cacheModeChoice.append("ashagi yadd.", null);
		proxyForm.append(cacheModeChoice);

		proxyForm.append(cacheSizeGauge);
		proxyForm.addCommand(saveCommand);
		proxyForm.addCommand(loadDefaultsCommand);
		proxyForm.addCommand(cancelCommand);
		proxyForm.setCommandListener(this);
		proxyForm.setItemStateListener(this);

		// fill about form
		aboutForm.append(versionItem);
		aboutForm.append(creditsItem);
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);

		// fill exit form
		exitWaitScreen.form.append(exitItem);

		// assign current display to variable
		display = Display.getDisplay(this);

		// setup map search manager
		searchHandler = new SearchHandler(display, settings);
		searchHandler.resultsList = resultsList;

		// assign display to transient forms
		waitScreen.display = display;
		exitWaitScreen.display = display;
		confirmDialog.display = display;
		// After a confirmation or refusal, the dialog goes back to the area list.
		confirmDialog.returnScreen = areaList;
		confirmDialog.listener = this;
		confirmDialog.setTitle("tesdiqle");

		// The timeout is in milliseconds. After 3 seconds the alert moves to the nextScreen given
		// to showAlert.
		timedAlert.timeout = 3000;
		timedAlert.display = display;

		warningAlert.setType(AlertType.WARNING);
		warningAlert.setTimeout(3000);

		// With FOREVER, the user has to dismiss the alert. setCurrent(alert) then goes back to the
		// screen that was current before.
		notImplementedAlert.setTimeout(Alert.FOREVER);
		notImplementedAlert.setType(AlertType.ERROR);
		notImplementedAlert.setString("Command Not Implemented");

		invalidInputAlert.setTimeout(Alert.FOREVER);
		invalidInputAlert.setType(AlertType.ERROR);

		// display the map canvas
		display.setCurrent(mapCanvas);
	}

	/**
	 * MIDlet method not implemented
	 */
	public final void pauseApp() {
	}

	/**
	 * save current settings.
	 * 
	 * @param unconditional
	 *            force destroy, no choice
	 */
	public final void destroyApp(boolean unconditional) {
		// save settings
		settings.save();
	}

	// helper methods

	/**
	 * update canvas commands before we switch to a new map mode.
	 */
	public final void updateMapCommand(final int mode) {
		if (mode == 1) {
			mapCanvas.removeCommand(setSatelliteCommand);
			mapCanvas.addCommand(setMapCommand);
		} else {
			mapCanvas.removeCommand(setMapCommand);
			mapCanvas.addCommand(setSatelliteCommand);
		}
	}

	// initialization methods

	/**
	 * fill area list with fixed options and saved locations. It's important
	 * that these special locations are kept 0 and 1, when handling area list
	 * selections.
	 */
	private void loadAreaList() {
		// Saved area i appears at list index i + 2. Every handler converts with option - 2 and
		// treats 0 and 1 as these two entries.
		areaList.append("yeni erazi", null);
		areaList.append("indiki", null);

		for (int i = 0; i < settings.areas.count; i++)
			areaList.append(settings.areas.names[i], null);
	}

	// helper methods

	/**
	 * show a timed alert message on the screen when performing an operation
	 * that needs confirmation. When timed out, tell the user which screen to go
	 * back to.
	 * 
	 * @param title
	 *            title of alert
	 * @param content
	 *            description of alert
	 * @param nextScreen
	 *            next screen to display
	 */
	private void showAlert(String title, String content, Displayable nextScreen) {
		// setup timed alert
		timedAlert.setTitle(title);
		timedAlert.setText(content);
		timedAlert.nextScreen = nextScreen;

		// goto timed alert screen
		timedAlert.show();
	}

	/**
	 * show a warning screen to user informing them about a problem with their
	 * selected option. The only action is to go back.
	 * 
	 * @param title
	 *            title of warning
	 * @param content
	 *            description of warning
	 */
	private void showWarning(String title, String content) {
		warningAlert.setTitle(title);
		warningAlert.setString(content);

		// After the 3 second timeout from startApp, the display goes back to the screen that was
		// current when the warning appeared.
		display.setCurrent(warningAlert);
	}

	// command processing methods

	/**
	 * show about form
	 */
	private void showAbout() {
		display.setCurrent(aboutForm);
	}

	/**
	 * stops the search and loader threads, saves settings and exits, all in a
	 * serial call.
	 */
	private void exitApp() {
		exitWaitScreen.show();

		// The shutdown work runs through callSerially, so the exit wait screen gets painted before
		// join() blocks the event thread.
		display.callSerially(new Runnable() {
			public final void run() {
				// kill related threads
				searchHandler.stop();

				mapLoader.stopLoading();

				try {
					// This waits for the loader thread to finish. An interruption is ignored and
					// shutdown goes on.
					mapLoader.join();
				} catch (InterruptedException e) {
					// Do nothing.
				}

				// save settings
				destroyApp(false);

				// terminate application
				notifyDestroyed();
			}
		});
	}

	/**
	 * handle a back command. For every known display from which we might get a
	 * back command the matching screen is shown. Otherwise we alert the user
	 * that the command is not implemented.
	 * 
	 * @param current
	 *            displayable for which backCommand was activated
	 */
	private void goBack(Displayable current) {
		// editForm, proxyForm and sizeForm have no back command, only cancel, so they are not
		// listed here.
		if (current == sizeList || current == areaList || current == searchForm
				|| current == aboutForm)
			display.setCurrent(mapCanvas);
		else if (current == resultsList)
			display.setCurrent(searchForm);
		else if (current == areaForm)
			display.setCurrent(previousScreen);
		else
			display.setCurrent(notImplementedAlert);
	}

	/**
	 * handle a cancel command by going back to the screen the form was opened
	 * from.
	 * 
	 * @param current
	 *            form on which cancel was given
	 */
	private void cancelForm(Displayable current) {
		// The edit form is opened from both areaList and resultsList, so cancel returns to
		// whichever one set previousScreen.
		if (current == sizeForm)
			display.setCurrent(sizeList);
		else if (current == editForm)
			display.setCurrent(previousScreen);
		else if (current == proxyForm)
			display.setCurrent(mapCanvas);
		else
			display.setCurrent(notImplementedAlert);
	}

	/**
	 * apply the new map size to the canvas and refresh the map.
	 * 
	 * @param current
	 *            previous displayed screen
	 */
	private void applySize(Displayable current) {
		if (current == sizeForm) {
			mapCanvas.setZoom(sizeGauge.getValue());
			mapCanvas.refresh();
		}

		display.setCurrent(mapCanvas);
	}

	/**
	 * switch the map mode and update the mode command
	 * 
	 * @param newMode
	 *            mode to show the command for
	 */
	private void setMapMode(int newMode) {
		// toggleMode flips the canvas mode by itself. newMode only picks which command to show, so
		// it must be the mode the toggle lands on.
		mapCanvas.toggleMode();
		updateMapCommand(newMode);
	}

	/**
	 * show the size list to allow interactive zooming.
	 */
	private void showSizeList() {
		display.setCurrent(sizeList);
	}

	/**
	 * show the saved areas screen
	 */
	private void showAreaList() {
		display.setCurrent(areaList);
	}

	/**
	 * select a size based on user selection in the sizeList and return back to
	 * the map canvas
	 */
	private void chooseSize() {
		int option = sizeList.getSelectedIndex();
		switch (option) {
		case 0:
			// increase map size
			mapCanvas.zoomIn();
			display.setCurrent(mapCanvas);
			break;
		case 1:
			// decrease map size
			mapCanvas.zoomOut();
			display.setCurrent(mapCanvas);
			break;
		case 2:
			// let user select arbitrary size, up to current map-maximum
			sizeGauge.setMaxValue(DialogListener.sizeLimits[mapCanvas.mode]);
			sizeGauge.setValue(mapCanvas.zoom);
			display.setCurrent(sizeForm);
			break;
		}
	}

	/**
	 * setup mapCanvas based on user choice in the areaList, and return to map.
	 * Handle special cases of selecting current location and entering new areas.
	 */
	private void selectArea() {
		int option = areaList.getSelectedIndex();
		if (option == 1) {
			// show current location details
			showAreaDetails(areaList);
		} else if (option == 0) {
			// enter a new area
			editArea();
		} else {
			// select saved area
			settings.areas.select(mapCanvas, option);
			showAlert("Erazini sec", "deyishdirilib" + settings.areas.names[option - 2], mapCanvas);
		}
	}

	/**
	 * show current or saved area information
	 * 
	 * @param source
	 *            origin of view request
	 */
	private void showAreaDetails(Displayable source) {
		int option;
		Area area;
		if (source == areaList) {
			// Index 0, "new area", has no coordinates to show.
			if ((option = areaList.getSelectedIndex()) == 0) {
				showWarning("gostermek olmur",
						"yeni erazi ucun melumat gosterilmir");
				return;
			} else if (option == 1) {
				// show details for current location
				area = mapCanvas.getCurrentArea();
				areaNameItem.setText("indiki");
			} else {
				// show details for saved locations
				area = settings.areas.locations[option - 2];
				areaNameItem.setText(settings.areas.names[option - 2]);
			}
		} else {
			// use results list
			if ((option = resultsList.getSelectedIndex()) == 0) {
				showWarning("gostermek olmur",
						"erazi secilmeyib");
				return;
			}

			// show search result
			areaNameItem.setText(searchHandler.resultNames[option - 1]);
			area = searchHandler.resultAreas[option - 1];
		}

		// update form data
		modeItem.setText(DialogListener.modeNames[area.mode]);
		// This shows the zoom against the maximum for the area's mode. A zoom of 5 with a limit of
		// 17 displays as "5/17".
		sizeLevelItem.setText(area.zoom + "/"+ DialogListener.sizeLimits[area.mode]);
		// The sign is moved into an E/W or N/S suffix, and zero counts as E or N. For example, a
		// longitude of -3 is shown as the formatted 3 followed by " W".
		eastItem.setText(Coords.format(Math.abs(area.longitude), 6)
				+ ((area.longitude >= 0) ? " E" : " W"));
		northItem.setText(Coords.format(Math.abs(area.latitude), 6)
				+ ((area.latitude >= 0) ? " N" : " S"));

		// display details form
		previousScreen = source;
		display.setCurrent(areaForm);
	}

	/**
	 * set the selected area as the startup location.
	 */
	private void setStartupArea() {
		// check selected option
		int option = areaList.getSelectedIndex();
		// Index 2, the first saved area, is treated as the existing startup location and is
		// rejected here. Index 1, the current location, is accepted.
		if (option == 2) {
			showWarning("bashlangic ucun sec",
					"yeni erazi bashlangic ucun secilib");
			return;
		} else if (option == 0) {
			showWarning("bashlangic ucun sec",
					"yeni erazi bashlangic ucun secile bilmir");
			return;
		}

		// make change and display information
		settings.areas.setStartup(mapCanvas, option);
		// Index 1 is the current location, which has no stored name, so it gets a fixed message
		// instead.
		if (option > 2)
			showAlert("bashlangic ucun sec", settings.areas.names[option - 2]+ " set as the startup location", mapCanvas);
		else
			showAlert("bashlangic ucun sec",
					"Indiki erazini bashlangic kimi sec", mapCanvas);
	}

	/**
	 * add a new area based on current map information
	 */
	private void addNewArea() {
		// Forcing index 0 makes both editArea and the later save treat this as a new area.
		areaList.setSelectedIndex(0, true);
		editArea();
	}

	/**
	 * display name and information of area before allowing editing the current
	 * location, or adding new.
	 */
	private void editArea() {
		// check selected option
		int option = areaList.getSelectedIndex();
		Area area;
		if (option == 0) {
			// add new area
			editForm.setTitle("yeni erazi");
			nameField.setString("");
		} else {
			// use existing location information
			editForm.setTitle("erazini duzenle");
			if (option == 1)
				nameField.setString("indiki");
			else
				nameField.setString(settings.areas.names[option - 2]);
		}

		// determine current area
		if (option < 2)
			area = mapCanvas.getCurrentArea();
		else
			area = settings.areas.locations[option - 2];

		// fill editor with current information
		modeChoice.setSelectedIndex(area.mode, true);
		eastField.setString(Coords.format(area.longitude, 6));
		northField.setString(Coords.format(area.latitude, 6));
		// Same order as in chooseSize: the maximum for the area's mode comes first, so the zoom is
		// not clamped to a stale limit.
		editSizeGauge.setMaxValue(DialogListener.sizeLimits[area.mode]);
		editSizeGauge.setValue(area.zoom);

		// display edit form
		previousScreen = areaList;
		display.setCurrent(editForm);
	}

	/**
	 * mark selected area for deletion and displaying confirmation screen
	 */
	private void confirmDelete() {
		// check selected option
		int option = areaList.getSelectedIndex();
		// Only indices above 2 reach the confirmation, so the first saved area and the two fixed
		// entries can never be deleted.
		if (option == 2) {
			showWarning("sil", "bashlangic erazi siline bilmir");
			return;
		} else if (option == 0) {
			showWarning("sil", "yeni erazi siline bilmir");
			return;
		} else if (option == 1) {
			showWarning("sil", "indiki erazi siline bilmir");
			return;
		}

		// show confirmation screen
		confirmDialog.setMessage("erazini silmek isteyirsiniz? \"" + settings.areas.names[option - 2] + "\"?");
		confirmDialog.show();
	}

	/**
	 * delete the selected area once the user confirmed
	 */
	public final void onConfirm(ConfirmDialog source) {
		// check caller
		if (source == confirmDialog) {
			// find index of area to delete
			int option = areaList.getSelectedIndex();
			// The name is read before remove() because removing shifts the later names down by
			// one. This relies on the list selection still being the index that confirmDelete
			// accepted, which is above 2.
			String title = settings.areas.names[option - 2];

			// delete area
			settings.areas.remove(option - 2, areaList);
			showAlert("sil", "erazini sil \"" + title + "\"", areaList);
		}
	}

	/**
	 * save the data of the given screen: an edited area, a search result to
	 * be edited as a new area, or the proxy and advanced settings.
	 * 
	 * @param current
	 *            reference to current displayed form
	 */
	private void saveForm(Displayable current) {
		if (current == editForm) {
			// determine option selected
			int option = areaList.getSelectedIndex();
			Area area;

			// parse coordinates
			try {
				// If either coordinate fails to parse, nothing is stored and the edit form stays
				// reachable behind the alert.
				area = new Area(Coords.parse(eastField.getString(), 6),
						Coords.parse(northField.getString(), 6),
						editSizeGauge.getValue(), modeChoice.getSelectedIndex());
			} catch (NumberFormatException e) {
				// inform user of invalid coords
				invalidInputAlert.setString("sehv kordinat");
				display.setCurrent(invalidInputAlert);
				return;
			}

			// check option we're dealing with
			if (option == 0) {
				// create new area
				settings.areas.add(nameField.getString(), area, areaList);
			} else if (option == 1) {
				showWarning("Erazini saxla", "indiki erazi yadda saxlanila bilmir");
				return;
			} else {
				// At index 2 only the location is replaced and the stored name is kept. Above 2,
				// both the name and the location are replaced.
				if (option != 2)
					// overwrite only user-named areas
					settings.areas.names[option - 2] = nameField.getString();
				areaList.set(option, settings.areas.names[option - 2], null);

				// overwrite saved area
				settings.areas.locations[option - 2] = area;
			}

			// inform of update
			showAlert("erazi yaddasha verildi", "yaddashdaki erazi" + nameField.getString(), previousScreen);
		} else if (current == resultsList) {
			// get selected result option
			int option;
			// The same offset applies here: results are read at option - 1, and index 0 is
			// rejected.
			if ((option = resultsList.getSelectedIndex()) == 0) {
				showWarning("Erazini saxla", "erazi secilmeyib");
				return;
			}

			// setup editor for search option
			editForm.setTitle("yeni erazi");
			nameField.setString(searchHandler.resultNames[option - 1]);

			Area area = searchHandler.resultAreas[option - 1];
			modeChoice.setSelectedIndex(area.mode, true);
			eastField.setString(Coords.format(area.longitude, 6));
			northField.setString(Coords.format(area.latitude, 6));
			editSizeGauge.setMaxValue(DialogListener.sizeLimits[area.mode]);
			editSizeGauge.setValue(area.zoom);

			// display editor
			previousScreen = resultsList;
			// The edit form only creates a new area when areaList has index 0 selected, so this
			// selection must stay ahead of showing the form. Without it, saving would overwrite
			// whichever saved area was last selected.
			areaList.setSelectedIndex(0, true);
			display.setCurrent(editForm);
		} else if (current == proxyForm) {
			// parse the port first, so that an invalid one leaves every setting as it was
			int port;
			try {
				port = Integer.parseInt(proxyPortField.getString());
			} catch (NumberFormatException e) {
				// inform user of invalid port
				invalidInputAlert.setString("sehv port");
				display.setCurrent(invalidInputAlert);
				return;
			}

			// save secondary settings
			settings.useProxy = proxyStatusChoice.isSelected(0);
			settings.proxy.host = proxyServerField.getString();
			settings.proxy.port = port;
			settings.proxy.user = proxyUserField.getString();
			settings.proxy.password = proxyPasswordField.getString();
			settings.loadFromCenter = directionChoice.isSelected(0);
			settings.lowMemory = cacheModeChoice.isSelected(1);

			// update all settings
			mapLoader.proxy = (settings.useProxy) ? settings.proxy : null;
			searchHandler.updateSettings();
			// The setting is stored before the loader is resized, so the value that is saved and
			// the loader's cache always agree.
			settings.cacheSize = cacheSizeGauge.getValue();
			mapLoader.setCacheSize(settings.cacheSize);
			mapCanvas.applySettings();
			mapCanvas.refresh();

			// inform user that settings were saved
			showAlert("Saxlanildi", "koklenme yazildi", mapCanvas);
		}
	}

	/**
	 * recenter map based on information in locations screen
	 * 
	 * @param current
	 *            previous displayed screen
	 */
	private void applyLocation(Displayable current) {
		try {
			// Both coordinates are parsed as arguments before setCenter runs. So invalid input
			// throws before the canvas changes in any way.
			if (current == editForm) {
				// update mapcanvas with new location
				mapCanvas.setCenter(Coords.parse(eastField.getString(), 6),
						Coords.parse(northField.getString(), 6));
				mapCanvas.setMode(modeChoice.getSelectedIndex());
				mapCanvas.setZoom(editSizeGauge.getValue());
				mapCanvas.refresh();

				// display information
				showAlert("Erazini sec", "yeni eraziye yer deyishir", mapCanvas);
			} else if (current == resultsList) {
				// get selected address to center map on
				int option;
				// Index 0 is not a result and cannot be centred on.
				if ((option = resultsList.getSelectedIndex()) == 0) {
					showWarning("erazinin gosterishi", "erazi secilmeyib");
					return;
				}

				// get selected area and update mapCanvas
				Area area = searchHandler.resultAreas[option - 1];
				mapCanvas.setMode(area.mode);
				mapCanvas.setZoom(area.zoom);
				mapCanvas.setCenter(area.longitude, area.latitude);
				mapCanvas.refresh();

				// notify user of change
				showAlert("Erazini sec", "yerini deyishir:"+ searchHandler.resultNames[option - 1], mapCanvas);
			}
		} catch (NumberFormatException e) {
			// inform user of invalid coords
			invalidInputAlert.setString("sehv kordinat");
			display.setCurrent(invalidInputAlert);
		}
	}

	/**
	 * pass parameter to search handler and start search
	 * 
	 * @param current
	 *            reference to calling display
	 */
	private void runSearch(Displayable current) {
		// check calling display
		if (current == mapCanvas) {
			// initialize search forms and display search dialog
			queryField.setString("");

			// update mode and size of search forms
			int mode = mapCanvas.mode;
			searchModeChoice.setSelectedIndex(mode, true);
			searchSizeGauge.setMaxValue(DialogListener.sizeLimits[mode]);
			// New searches always start at zoom 4. If the mode's limit is lower, Gauge clamps the
			// value down to that limit.
			searchSizeGauge.setValue(4);

			// display form
			display.setCurrent(searchForm);
		} else {
			// show the wait screen while searching
			waitScreen.show();

			// send params to search thread and request search
			searchHandler.mode = searchModeChoice.getSelectedIndex();
			searchHandler.zoom = searchSizeGauge.getValue();
			// Both strings are trimmed, so input made only of spaces reaches the handler as an
			// empty string.
			searchHandler.query = queryField.getString().trim();
			searchHandler.location = locationField.getString().trim();
			searchHandler.search();
		}
	}

	/**
	 * show proxy form with the current proxy and advanced settings.
	 */
	private void showProxySettings() {
		// proxy data
		proxyStatusChoice.setSelectedIndex(0, settings.useProxy);
		proxyServerField.setString(settings.proxy.host);
		proxyPortField.setString(Integer.toString(settings.proxy.port));
		proxyUserField.setString(settings.proxy.user);
		proxyPasswordField.setString(settings.proxy.password);

		// advanced data
		directionChoice.setSelectedIndex((settings.loadFromCenter) ? 0 : 1, true);
		cacheModeChoice.setSelectedIndex((settings.lowMemory) ? 1 : 0, true);
		cacheSizeGauge.setValue(settings.cacheSize);

		// show form
		display.setCurrent(proxyForm);
	}

	/**
	 * reset search parameter, then display form
	 */
	private void resetSearch() {
		// reset search handler
		searchHandler.reset();

		// reset search forms
		queryField.setString("");
		locationField.setString("");

		// show search forms
		display.setCurrent(searchForm);
	}

	/**
	 * setup proxy form with default values
	 */
	private void loadProxyDefaults() {
		// set proxy defaults
		proxyStatusChoice.setSelectedIndex(0, false);
		// This only fills in the form. Nothing reaches the settings until Save is chosen on
		// proxyForm.
		proxyServerField.setString("203.0.113.1");
		proxyPortField.setString("8799");
		proxyUserField.setString("");
		proxyPasswordField.setString("");
		directionChoice.setSelectedIndex(1, true);
		cacheModeChoice.setSelectedIndex(1, true);
		cacheSizeGauge.setValue(4);
	}

	/**
	 * Display search results
	 */
	private void showResults() {
		display.setCurrent(resultsList);
	}

	// event handler methods

	/**
	 * process events from all buttons.
	 * 
	 * @param command
	 *            action command
	 * @param current
	 *            display on which action was performed
	 */
	public final void commandAction(Command command, Displayable current) {
		// Order matters here. Back, cancel and OK are shared by several screens and are dispatched
		// first. List.SELECT_COMMAND is routed by which list raised it. searchCommand and
		// saveCommand behave differently depending on the current screen.
		if (command == backCommand)
			goBack(current);
		else if (command == cancelCommand)
			cancelForm(current);
		else if (command == okCommand)
			applySize(current);
		else if (current == sizeList
				&& (command == selectCommand || command == List.SELECT_COMMAND))
			chooseSize();
		else if (current == areaList
				&& (command == selectCommand || command == List.SELECT_COMMAND))
			selectArea();
		else if (command == setSatelliteCommand)
			setMapMode(1);
		else if (command == setMapCommand)
			setMapMode(0);
		else if (command == resizeCommand)
			showSizeList();
		else if (command == selectAreaCommand)
			showAreaList();
		else if (command == searchCommand)
			runSearch(current);
		else if (command == settingsCommand)
			showProxySettings();
		else if (command == aboutCommand)
			showAbout();
		else if (command == exitCommand)
			exitApp();
		else if (command == saveCurrentCommand)
			addNewArea();
		else if (command == infoCommand)
			showAreaDetails(current);
		else if (command == editCommand)
			editArea();
		else if (command == deleteCommand)
			confirmDelete();
		else if (command == startupCommand)
			setStartupArea();
		else if (command == showResultsCommand)
			showResults();
		else if (command == saveCommand)
			saveForm(current);
		else if (command == viewCommand)
			applyLocation(current);
		else if (current == resultsList
				&& command == List.SELECT_COMMAND)
			applyLocation(current);
		else if (command == viewInfoCommand)
			showAreaDetails(current);
		else if (command == newSearchCommand)
			resetSearch();
		else if (command == loadDefaultsCommand)
			loadProxyDefaults();
		else
			display.setCurrent(notImplementedAlert);
	}

	/**
	 * when the map mode changes, the size limit changes too, so update the
	 * matching gauge. Also keep the cache size from going below its minimum.
	 * 
	 * @param item
	 *            source of event
	 */
	public final void itemStateChanged(Item item) {
		// Changing the mode only updates the gauge maximum. Gauge itself clamps a zoom that is now
		// above the new limit.
		if (item == modeChoice)
			editSizeGauge.setMaxValue(DialogListener.sizeLimits[modeChoice.getSelectedIndex()]);
		else if (item == searchModeChoice)
			searchSizeGauge.setMaxValue(DialogListener.sizeLimits[searchModeChoice.getSelectedIndex()]);
		else if (item == cacheSizeGauge
				&& cacheSizeGauge.getValue() < settings.minCacheSize)
			cacheSizeGauge.setValue(settings.minCacheSize);
	}
}
