/*
 * Orders contacts case-insensitively in the default locale, by pretty name in FirstName mode or by
 * a derived last name in LastName mode.
 */
package me.valvotra.swyncme.helpers;

import android.text.TextUtils;

import com.melvitra.contacts.models.Contact;

import java.util.Comparator;
import java.util.Locale;

public final class ContactComparator implements Comparator<Contact>
{
	public static enum Mode { FirstName, LastName }

	private final Mode mode;

	public ContactComparator(Mode mode) {
		this.mode = mode;
	}

	@Override
	public int compare(Contact contactA, Contact contactB)
	{
		Locale locale = Locale.getDefault();

		switch(mode) {
			default:
			case FirstName:
				return contactA.prettyName(false).toUpperCase(locale)
						.compareTo(contactB.prettyName(false).toUpperCase(locale));
			case LastName:
				String a1 = findLastName(contactA);
				String b1 = findLastName(contactB);

				if(TextUtils.isEmpty(a1)) a1 = "";
				if(TextUtils.isEmpty(b1)) b1 = "";

				return a1.toUpperCase(locale).compareTo(b1.toUpperCase(locale));
		}
	}

	/**
	 * Prefers the name model's last name, then the second space-separated word of the full name,
	 * then the whole name. For example, "Mary Ann Smith" yields "Ann", and "Ann  Lee" with two
	 * spaces yields the whole name because the second token is empty. Any exception, such as one
	 * from a null name, is printed and leaves "".
	 */
	private String findLastName(Contact contactA)
	{
		String name = "";

		try {
			if(contactA.getNameModel() != null && !TextUtils.isEmpty(contactA.getNameModel().getLastName()))
				name = contactA.getNameModel().getLastName();
			else if(contactA.getName().split(" ").length > 1 && !TextUtils.isEmpty(contactA.getName().split(" ")[1]))
				name = contactA.getName().split(" ")[1];
			else if(!TextUtils.isEmpty(contactA.getName()))
				name = contactA.getName();

		} catch(Exception e) {
			e.printStackTrace();
		}

		return name;
	}
}
