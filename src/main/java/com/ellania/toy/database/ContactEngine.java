/*
 * Reads contacts from the Android contacts provider and the SIM card into ContactInfo objects, and
 * can write one fixed sample contact back through a batch of provider operations. getAllContacts2
 * walks the Contacts table and then, for each contact, the Data table, routing each row by its
 * MIME type. getAllContacts does the same work with separate phone and email queries, and
 * getSimContacts reads the SIM's ADN list. getAllContacts2 and getSimContacts apply the same
 * filter: they drop a name that is empty or the literal "null", and an entry already present in
 * the list. getString supplies the "null" default that lets that filter catch blank SIM names.
 */
package com.ellania.toy.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellania.toy.model.ContactInfo;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.PinYinUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactEngine {

	private static final LogCat L = LogCat.createInstance(ContactEngine.class
			.getSimpleName());

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ContactEngine() {
	}

	/**
	 * Returns every row of the aggregated Contacts table with the given columns; a null projection
	 * asks for all columns. The caller owns the cursor and must close it.
	 */
	public static Cursor queryContact(Context context, String[] projection) {
		return context.getContentResolver().query(Contacts.CONTENT_URI,
				projection, null, null, null);
	}

	/**
	 * Builds one ContactInfo per aggregated contact by running a second query for each contact on
	 * the Data table. Any exception is swallowed, so the returned list holds whatever contacts
	 * were collected before the failure, and it is empty if the first query fails.
	 */
	public static ArrayList<ContactInfo> getAllContacts2(Context context) {
		ArrayList<ContactInfo> datas = new ArrayList<ContactInfo>();
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_URI, null, null, null, null);
		int count = 0;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ContactInfo contactInfo = new ContactInfo();
						String contact_id = cursor.getString(cursor
								.getColumnIndex(Contacts._ID));
						String name = cursor
								.getString(cursor
										.getColumnIndex(Contacts.DISPLAY_NAME));
						// CONTACT_LAST_UPDATED_TIMESTAMP exists only from API 18; on older devices
						// the time falls back to 0, the epoch value of new Date(0).
						long lastupdate = 0;
						if (Build.VERSION.SDK_INT >= 18) {
							// API 18 添加的字段
							lastupdate = cursor
									.getLong(cursor
											.getColumnIndex(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
						} else {
							Date date = new Date(0);
							lastupdate = date.getTime();
						}
						contactInfo.setName(name);
						contactInfo.setPinyin(PinYinUtil
								.getPinyinToUpperCase(name));
						contactInfo.setLast_update_time(lastupdate);
						Cursor data_cursor = null;
						try {
							// Returns every Data row whose CONTACT_ID equals this contact's
							// _ID. Each row's MIME type decides which field it fills.
							data_cursor = context.getContentResolver().query(
									ContactsContract.Data.CONTENT_URI,
									null,
									Data.CONTACT_ID + " = ?",
									new String[] { contact_id + "" }, null);
		
							if (data_cursor != null) {
								if (data_cursor.moveToFirst()) {
									do {
										String mimetype = data_cursor
												.getString(data_cursor
														.getColumnIndex(Data.MIMETYPE));
										if (Phone.CONTENT_ITEM_TYPE
												.equals(mimetype)) {
											String number = data_cursor
													.getString(data_cursor
															.getColumnIndex(Data.DATA1));
											// Phones, emails and addresses accumulate into lists,
											// while organization and photo are single values, so
											// with two organization rows the one read later wins.
											contactInfo.getPhone().add(number);
										} else if (Email.CONTENT_ITEM_TYPE
												.equals(mimetype)) {
											String email = data_cursor
													.getString(data_cursor
															.getColumnIndex(Data.DATA1));
											contactInfo.getEmail().add(email);
										} else if (Organization.CONTENT_ITEM_TYPE
												.equals(mimetype)) {
											String company = data_cursor
													.getString(data_cursor
															.getColumnIndex(Data.DATA1));
											contactInfo.setOrg(company);
										} else if (StructuredPostal.CONTENT_ITEM_TYPE
												.equals(mimetype)) {
											String addr = data_cursor
													.getString(data_cursor
															.getColumnIndex(Data.DATA1));
											contactInfo.getAddr().add(addr);
										} else if (Photo.CONTENT_ITEM_TYPE
												.equals(mimetype)) {
											// The photo thumbnail blob is stored in DATA15 rather
											// than DATA1.
											byte[] photo = data_cursor
													.getBlob(data_cursor
															.getColumnIndex(Data.DATA15));
											contactInfo.setPhoto(photo);
										}
										
										// count is never reset, so it is a running total of Data
										// rows across all contacts, not a per-contact count.
										count++;
									} while (data_cursor.moveToNext());
									L.e("general count: " + count + ", " + contactInfo.toString());
								}
								// A contact is kept only when its Data cursor came back non-null,
								// its name is neither empty nor the literal "null", and an equal
								// ContactInfo, judged by its equals, is not already in the list.
								if (!"null".equals(contactInfo.getName())) {
									if (!TextUtils
											.isEmpty(contactInfo.getName())) {
										if (!datas.contains(contactInfo))
											datas.add(contactInfo);
									}
								}
							}
						} finally {
							// Closed for each contact inside the outer loop, so no Data cursor
							// stays open until the whole walk ends.
							if (data_cursor != null) {
								data_cursor.close();
							}
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}

	/**
	 * Older reader beside getAllContacts2. It queries phones and emails through their own content
	 * URIs and adds every contact, without the name or duplicate filtering.
	 */
	@Deprecated
	public static List<ContactInfo> getAllContacts(Context context) {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		Cursor cur = ContactEngine.queryContact(context, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					ContactInfo contact = new ContactInfo();
					contact.setContact_id(id);
					contact.setName(name);
					// A null or empty name becomes "null" before pinyin conversion, while the
					// stored name stays as read.
					contact.setPinyin(PinYinUtil.getPinyinToUpperCase(ContactEngine.getString(name, "null")));

					int phoneCount = 0;
					int numberFieldColumnIndex = cur
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
					// HAS_PHONE_NUMBER is read as an int, and only a positive value triggers the
					// phone query, which saves a query for contacts without numbers.
					phoneCount = cur.getInt(numberFieldColumnIndex);

					// 获取 phone number ;

					if (phoneCount > 0) {
						// 为联系人ID所有的电话号码的cursor;
						Cursor phones = context
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ "=" + id, null, null);
						if (phones != null) {
							if (phones.moveToFirst()) {
								List<String> phoneData = new ArrayList<String>();
								do {
									// 遍历所有电话号码;
									String strPhoneNumber = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									phoneData.add(strPhoneNumber);
								} while (phones.moveToNext());
								// setPhone and setEmail run only when at least one row was found,
								// so contacts without numbers or emails keep whatever default
								// ContactInfo holds.
								contact.setPhone(phoneData);
							}
							phones.close();
						}
					}

					// 获取email
					Cursor emails = context
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ "=" + id, null, null);
					if (emails != null) {
						if (emails.moveToFirst()) {
							List<String> emailsData = new ArrayList<String>();
							do {
								String strEmail = emails
										.getString(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								emailsData.add(strEmail);
							} while (emails.moveToNext());
							contact.setEmail(emailsData);
						}
						emails.close();
					}

					contacts.add(contact);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return contacts;
	}

	/**
	 * Reads the SIM's ADN entries only when the SIM state is READY. Otherwise, or if the provider
	 * returns no cursor, the list comes back empty.
	 */
	public static ArrayList<ContactInfo> getSimContacts(Context context) {

		ArrayList<ContactInfo> contactInfos = new ArrayList<ContactInfo>();
		Cursor mCursor = null;
		// 如果SIM卡存在
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			final String SIM_URI = "content://icc/adn";// SIM卡
			mCursor = context.getContentResolver().query(Uri.parse(SIM_URI),
					null, null, null, null);
			if (mCursor != null) {
				try {
					int count = 0;
					while (mCursor.moveToNext()) {
						count++;
						ContactInfo contactInfo = new ContactInfo();
						int nameFieldColumnIndex = mCursor
								.getColumnIndex("name");
						String name = mCursor.getString(nameFieldColumnIndex);
						// A blank SIM name is stored as the string "null" here, and the check
						// below then rejects it. An entry with an empty name and a valid number is
						// therefore dropped.
						contactInfo.setName(ContactEngine.getString(name, "null"));
						contactInfo.setPinyin(PinYinUtil.getPinyinToUpperCase(ContactEngine.getString(name, "null")));
						int numberFieldColumnIndex = mCursor
								.getColumnIndex("number");
						String number = mCursor
								.getString(numberFieldColumnIndex);
						List<String> phone = new ArrayList<String>();
						// Each SIM row yields exactly one phone entry and one email entry, added
						// even when the column value is null.
						phone.add(number);
						contactInfo.setPhone(phone);
						int emailsFieldColumnIndex = mCursor
								.getColumnIndex("emails");
						String email = mCursor
								.getString(emailsFieldColumnIndex);
						List<String> emails = new ArrayList<String>();
						emails.add(email);
						contactInfo.setEmail(emails);
						count++;
						L.e("sim count: " + count + ", " + contactInfo.toString());
						if (!"null".equals(contactInfo.getName())) {
							if (!TextUtils.isEmpty(contactInfo.getName())) {
								if (!contactInfos.contains(contactInfo))
									contactInfos.add(contactInfo);
							}
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}

			}

		}
		return contactInfos;
	}

	/**
	 * Returns defaults when str is null or empty, otherwise str. For example, getString("",
	 * "null") gives "null" and getString("Ann", "null") gives "Ann".
	 */
	public static String getString(String str, String defaults) {
		return TextUtils.isEmpty(str) ? defaults : str;
	}
	
	@SuppressWarnings("unused")
	public static boolean saveContact(Context mContext) {
		boolean result = false;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		int rawContactInsertIndex;

		// 拼接内容
		rawContactInsertIndex = ops.size();
		ops.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());

		// 向rawContacts.Data表插入姓名
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, "示例热线").build());
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, "4000000000")
				.withValue(Phone.TYPE, Phone.TYPE_WORK)
				.withValue(Phone.LABEL, "座机号").build());
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, "010-00000000")
				.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
				.withValue(Phone.LABEL, "座机号").build());
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, "13000000000")
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
				.withValue(Phone.LABEL, "手机号").build());
		try {
			// The authority string names the contacts provider, and the URI of each result is
			// logged.
			ContentProviderResult[] ret = mContext.getContentResolver()
					.applyBatch("com.android.contacts", ops);
			for (ContentProviderResult r : ret) {
				L.e(r.uri.toString());
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result =  false;
		}
		return result;
	}
}
