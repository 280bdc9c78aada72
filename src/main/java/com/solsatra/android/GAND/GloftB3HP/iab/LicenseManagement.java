package com.solsatra.android.GAND.GloftB3HP.iab;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The player's billing record, a serialized table in the app's files: the payment type the store
 * holds for the player (0 the credit card, -1 none) and the final state of each item bought.
 */
final class LicenseManagement
{
	private static final String FILE = "iab_license";
	private static final String PAYMENT_TYPE = "payment_type";

	/** True once a purchase has been paid. */
	static boolean PreviousPurchase()
	{
		return load().containsValue(Integer.valueOf(5));
	}

	static int GetUserPaymentType()
	{
		Integer type = load().get(PAYMENT_TYPE);
		return type != null ? type.intValue() : -1;
	}

	static void SaveUserPaymentType(int type)
	{
		save(PAYMENT_TYPE, type);
	}

	static void SaveItemState(String item, int state)
	{
		save(item, state);
	}

	private static synchronized void save(String key, int value)
	{
		Hashtable<String, Integer> record = load();
		record.put(key, Integer.valueOf(value));
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()));
			out.writeObject(record);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The record, or an empty one when there is none or it can't be read. */
	@SuppressWarnings("unchecked")
	private static synchronized Hashtable<String, Integer> load()
	{
		File file = file();
		if (file.exists())
		{
			try {
				ObjectInputStream in = new ClassLoaderObjectInputStream(new FileInputStream(file), LicenseManagement.class.getClassLoader());
				Hashtable<String, Integer> record = (Hashtable<String, Integer>) in.readObject();
				in.close();
				return record;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new Hashtable<String, Integer>();
	}

	private static File file()
	{
		return new File(SUtils.getContext().getFilesDir(), FILE);
	}
}
