package unnamed;

/** A phone book contact sent to the phone book service: its numbers; status 0 = not yet merged. */
public final class PhonebookEntry {
	public String name;
	public String[] numbers;
	public int status;

	public PhonebookEntry(String name, String[] numbers) {
		this.name = name;
		this.numbers = numbers;
	}
}
