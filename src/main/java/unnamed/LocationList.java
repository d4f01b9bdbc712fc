/*
 * Singleton list of named call-back locations, each stored in a Vector loaded from SettingsStore.
 * One entry is active: its index is saved through SettingsStore under 21, and its row is drawn
 * bold with a " / Active" suffix. Create and edit go through Controller, while remove and activate
 * change the vector, the store and the rows here. After either change, Config's shared location
 * choice group is refilled to mirror this list.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public final class LocationList extends List implements CommandListener {
	private Command createCommand;
	private Command backCommand;
	private Command helpCommand;
	private Command editCommand;
	private Command removeCommand;
	private Command activateCommand;

	/**
	 * Index of the active entry, valid both in locations and in the list rows, which are kept in
	 * the same order.
	 */
	public int activeIndex;
	/**
	 * Each element is a String[3] holding the name, the Config country index as text, and the
	 * phone number.
	 */
	public Vector locations;

	private static LocationList instance;

	/**
	 * Sets instance itself, because getInstance does not store the list it returns; later calls
	 * would otherwise build a second list.
	 */
	private LocationList() {
		super("Locations", List.IMPLICIT);

		instance = this;
		createCommands();
		addCommands();
		locations = SettingsStore.getInstance().getLocations();
		// With no saved locations but stored 'K' credentials, a "Mobile" location is seeded from
		// the saved country code and phone. indexOfCode turns the code into the index that
		// getActiveCountry later maps back through Config.codes.
		if ((locations.size() == 0)
				&& (SettingsStore.getInstance().hasCredentials('K'))) {

			Hashtable ht = SettingsStore.getInstance().loadSettings('K');
			String ccode = (String) ht.get("ccode");
			String phone = (String) ht.get("phone");
			String a[] = new String[3];

			a[0] = "Mobile";
			a[1] = ""+Config.indexOfCode(ccode);
			a[2] = phone;

			locations.addElement(a);

			SettingsStore.saveInt(1, 22);
			SettingsStore.getInstance().addLocation(a);
		}
		appendLocations();
		// Loaded before markActiveItem, which clamps an out-of-range value.
		activeIndex = SettingsStore.loadInt(21);
		markActiveItem();

		setCommandListener(this);
	}

	public void markActiveItem() {
		if (size() == 0)
			return;

		// A stored index past the end, such as 3 with two rows, falls back to row 0.
		if (activeIndex >= size())
			activeIndex = 0;

		set(activeIndex,
				getString(activeIndex) + " / Active",
				null);

		setFont(this.activeIndex, Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, Font.SIZE_MEDIUM));
	}

	public static LocationList getInstance() {
		if (null == instance)
			return new LocationList();
		return instance;
	}

	/**
	 * Both getters take any index and read the vector element directly, with no range check.
	 */
	public String getCountryIndexAt(int index) {
		String a[] = (String[]) locations.elementAt(index);

		return a[1];
	}

	public String getPhoneAt(int index) {
		String a[] = (String[]) locations.elementAt(index);

		return a[2];
	}

	public void fillChoiceGroup(ChoiceGroup k) {
		k.deleteAll();

		for (int i = 0; i < locations.size(); i++) {
			String a[] = (String[]) locations.elementAt(i);
			k.append(a[0], null);
		}
		// Selects the active entry so the group's choice matches this list.
		k.setSelectedIndex(activeIndex, true);
	}

	/**
	 * With no locations, this and the other active getters return an empty string, or -1 for the
	 * index, before reading activeIndex.
	 */
	public String getActiveName() {
		if (locations.size() == 0) {
			return "";
		}
		String a[] = (String[]) locations.elementAt(activeIndex);
		return a[0];
	}

	public String getActiveCountry() {
		String a[];

		if (locations.size() == 0)
			return "";

		a = (String[]) locations.elementAt(activeIndex);
		// The stored country field is an index into Config.codes; this returns its dial code.
		int i = Integer.parseInt(a[1]);

		return Config.codes[i];
	}

	public int getActiveCountryIndex() {
		if (locations.size() == 0)
			return -1;

		String a[] = (String[]) locations.elementAt(activeIndex);
		return Integer.parseInt(a[1]);
	}

	public String getActivePhone() {
		if (locations.size() == 0)
			return "";

		String a[] = (String[]) locations.elementAt(activeIndex);
		return a[2];
	}

	/**
	 * Rows are appended in vector order with a plain font, so row i and element i describe the
	 * same location; markActiveItem then bolds one of them.
	 */
	private void appendLocations() {
		for (int i = 0; i < locations.size(); i++) {
			String[] array = (String[]) locations.elementAt(i);

			append(array[0], null);
			setFont(i, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
		}
	}

	private void createCommands() {
		createCommand = Config.makeCommand("Create");
		editCommand = new Command("Edit", Command.ITEM, 3);
		removeCommand = new Command("Remove", Command.ITEM, 4);
		backCommand = new Command("Back", Command.BACK, 1);
		helpCommand = new Command("Help", Command.ITEM, 5);
		activateCommand = new Command("Activate", Command.ITEM, 1);
	}

	private void addCommands() {
		this.addCommand(editCommand);
		this.addCommand(removeCommand);
		this.addCommand(activateCommand);
		this.addCommand(createCommand);
		this.addCommand(backCommand);
		this.addCommand(helpCommand);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			// Selecting a row and the Edit command both open the editor for the selected index.
			Controller.getInstance().editLocation(getSelectedIndex());
		} else if (c == createCommand) {
			Controller.getInstance().createLocation();
		} else if (c == editCommand) {
			Controller.getInstance().editLocation(getSelectedIndex());
		} else if (c == removeCommand) {

			// Refusing to remove the active entry keeps activeIndex pointing at an existing
			// location.
			if (getSelectedIndex() == activeIndex) {
				IMLoader
						.tryShowAlert("", "You can not delete active location",
								null, null, 3000, this);
				return;
			}
			locations.removeElementAt(getSelectedIndex());
			// Removing a row above the active one shifts it up, for example active 3 with row 1
			// removed becomes 2. The new index is saved before the store entry is removed.
			if (getSelectedIndex() < activeIndex)
				activeIndex--;
			SettingsStore.saveInt(activeIndex, 21);
			SettingsStore.getInstance().removeLocation(getSelectedIndex());
			// The row is deleted only after the steps above, because each of them reads
			// getSelectedIndex again and needs it to still name the removed row.
			delete(getSelectedIndex());
			fillChoiceGroup(Config.getInstance().locationGroup);

		} else if (c == activateCommand) {
			if (getSelectedIndex() == activeIndex) {
				IMLoader.tryShowAlert("",
						"This location is already active", null, null, 3000,
						this);
				return;
			}

			// turn old active to plain and set new active index
			String oldname = getString(activeIndex);
			int newIndex = getSelectedIndex();

			set(activeIndex, oldname.substring(0, oldname.lastIndexOf('/') - 1), null);
			setFont(activeIndex, Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			activeIndex = newIndex;
			set(activeIndex,
					getString(activeIndex) + " / Active", null);
			setFont(activeIndex, Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			setSelectedIndex(activeIndex, true);
			SettingsStore.saveInt(activeIndex, 21);

			// Controller is told first, then the choice group and the main screen title are
			// refreshed to show the new active location.
			Controller.getInstance().activeLocationChanged();
			fillChoiceGroup(Config.getInstance().locationGroup);
			if (IMLoader.getMainScreen() != null)
				IMLoader.getMainScreen().updateTitle();

			IMLoader.setScreen(this);
		}
		else if (c == backCommand) {
			IMLoader.setScreen(IMLoader.getMainScreen());
		}
		else if (c == helpCommand) {
			IMLoader.tryShowAlert("Help",
					"IM+ for Skype connects you to the other party by calling you IM+ back to the PSTN or cell phone. "+
					"Usually it is much cheaper (up to  90%) to forward the call to the landline phone. We suggest you "+
					"to preset some typical locations with known landline numbers. IM+ for Skype Software will forward "+
					"calls to the appropriate landline number, thus saving your costs.\n" +
					"Examples of locations are Home, Office, NY Office, Car etc.",
					null, null, -2, this);

		}
	}
}
