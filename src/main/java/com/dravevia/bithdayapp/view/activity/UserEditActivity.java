/*
 * Edits one person record: a title that is later split into first and last names, a note, a photo
 * and a list of event editors, and then stores it through DataSource along with event alarms.
 * onCreate builds the views, loads the event type choices and calls initUser, which takes the
 * record and its pending event deltas from saved state, or loads it by the intent's id, or starts
 * a new one. The text watchers write straight into the shared user object. The listener passed to
 * every editor keeps the birthday choice visible in only one editor at a time. Photos come from
 * the camera (a temp file, then crop) or from a gallery picker; both end in onActivityResult,
 * which decodes the bitmap, saves it through the image loader and sets picUrl. The OK button runs
 * saveUser, which validates the input, writes the user first and then applies each editor's delta.
 */
package com.dravevia.bithdayapp.view.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.BirthdayUtils;
import com.dravevia.bithdayapp.model.utils.CollectionUtils;
import com.dravevia.bithdayapp.model.utils.DomainUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.components.PhotoActionPopup;
import com.dravevia.bithdayapp.view.components.event.EventFieldEditorView;
import com.dravevia.bithdayapp.view.components.event.EventTypeHolder;
import com.dravevia.bithdayapp.view.components.event.ValueDelta;
import com.dravevia.bithdayapp.view.utils.AdUtils;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.dravevia.bithdayapp.view.utils.AnalyticsUtils;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.ImageLoaderHelper;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;
import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class UserEditActivity extends AppCompatActivity {
	private static final String TAG = UserEditActivity.class.getName();

	/**
	 * Suffix appended to a base name to form the FileProvider authority used for photo URIs.
	 */
	private static final String FILE_PROVIDER = ".fileprovider";
	private static final String SPACE = " ";
	/**
	 * The crop result also comes back under REQUEST_CODE_PHOTO_PICKED_WITH_DATA, so gallery picks
	 * and crops share one decoding path.
	 */
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1;
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 2;
	private EditText userTitleTextEdit;

	private ViewGroup mEditors;
	private Context mContext;
	/**
	 * The record being edited; the title and note watchers and the photo handlers change it in
	 * place before saveUser writes it.
	 */
	private User user;
	private Bitmap mPhoto = null;
	/**
	 * Set in onCreate to Constants.IMAGE_WIDTH and used both as the crop output size and as the
	 * size passed when saving the bitmap.
	 */
	private int mPhotoPickSize;
	private ImageView imageView;
	/**
	 * Set by createImageFile and kept in saved state, so the camera result can still be cropped if
	 * the activity is recreated while the camera is open.
	 */
	private String mCurrentPhotoPath;
	private PhotoEditorListener photoEditorListener;
	private ImageLoader imageLoader;
	private EditText noteEdit;
	/**
	 * True while some editor holds a birthday event; new editors that are not birthdays are then
	 * created with the birthday type hidden.
	 */
	private boolean editorsHasBirthdayField;
	private String languageCode;
	/**
	 * A LinkedHashSet keeps insertion order, so every built-in type comes first and custom labels
	 * follow in the order they were added.
	 */
	private Collection<EventTypeHolder> eventTypeHolders;

	/**
	 * A single listener instance is shared by every editor, so any editor's choice can update all
	 * of its siblings.
	 */
	private final EventFieldEditorView.IEventFieldActionListener eventListener = new EventFieldEditorView.IEventFieldActionListener() {
		@Override
		public void onCustomLabelAdded(EventFieldEditorView view, String label) {
			// The new label is pushed to every editor, including the one that raised it, so all
			// type lists stay the same.
			eventTypeHolders.add(new EventTypeHolder(CEventType.CUSTOM, label));
			for (EventFieldEditorView editor : getAllEditors()) {
				editor.updateEventTypes(eventTypeHolders);
			}
		}

		@Override
		public void onBirthdayTypeSelected(EventFieldEditorView view) {
			editorsHasBirthdayField = true;
			List<EventFieldEditorView> allEditors = getAllEditors();
			for (EventFieldEditorView editor : allEditors) {
				// Editors that already hide birthday are skipped, so only the ones that change get
				// refreshed.
				if (editor != view && !editor.isHideBirthday()) {
					editor.setHideBirthday(true);
					editor.updateEventTypes(eventTypeHolders);
				}
			}
		}

		@Override
		public void onBirthdayTypeDeselected(EventFieldEditorView view) {
			// Clearing the birthday in one editor makes it selectable again in all the others.
			editorsHasBirthdayField = false;
			List<EventFieldEditorView> allEditors = getAllEditors();
			for (EventFieldEditorView editor : allEditors) {
				if (editor != view && editor.isHideBirthday()) {
					editor.setHideBirthday(false);
					editor.updateEventTypes(eventTypeHolders);
				}
			}
		}
	};

	/**
	 * Changes tempUser in place; saveUser calls it only after its empty-title check.
	 */
	private static void updateFirstLastNameFromTitle(Context context, User tempUser) {
		String title = tempUser.getTitle();
		// Names are split only when the title is exactly two tokens separated by a single space.
		// For example, "Ann Lee" with name_surname gives first name "Ann" and last name "Lee", and
		// with surname_name the two are swapped. A three-word title, a title with a double space,
		// or any other setting leaves the names empty, so the title shows.
		tempUser.setFirstName(null);
		tempUser.setLastName(null);
		if (title.contains(SPACE)) {
			String[] tokens = title.split(SPACE);
			if (tokens.length == 2) {
				String firstPart = tokens[0];
				String secondPart = tokens[1];
				// The display setting is read only when the title splits into exactly two parts.
				final String nameDisplaySetting = SettingsUtils.getDisplayNameSetting(context);

				if (Constants.NAME_SURNAME.equals(nameDisplaySetting)) {
					tempUser.setFirstName(firstPart);
					tempUser.setLastName(secondPart);
				} else if (Constants.SURNAME_NAME.equals(nameDisplaySetting)) {
					tempUser.setFirstName(secondPart);
					tempUser.setLastName(firstPart);
				}
			}
		}
	}

	/**
	 * Analytics start here and stop in onStop, so they run only while the activity is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();

		AnalyticsUtils.startAnalytics(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		AnalyticsUtils.stopAnalytics(this);
	}

	private void loadAd() {
		AdUtils.loadAd(this, AdUtils.AdBanners.USER_EDIT);
	}

	/**
	 * Gallery and crop results are decoded here. A camera result does not set the photo itself; it
	 * only starts a crop, whose result comes back here under the gallery code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PHOTO_PICKED_WITH_DATA) {
			if (resultCode != RESULT_OK) {
				String msg = "Expected RESULT_OK but got " + resultCode;
				Crashlytics.logException(new IllegalStateException(msg));
				Log.e(TAG, msg);
				return;
			}

			if (data == null) {
				Crashlytics.logException(new IllegalStateException("There is no data returned from gallery"));
				Log.e(TAG, "There is no data returned from gallery");
				return;
			}

			// A picker can return either a content URI or a bitmap in the "data" extra; the extra
			// is there because putExtraCropImage asks for return-data.
			if (data.getData() != null) {
				ContentResolver resolver = getContentResolver();
				// Try-with-resources closes the stream. If decodeStream cannot read the content it
				// returns null, and the view and picUrl stay as they were.
				try (InputStream inputStream = resolver.openInputStream(data.getData())) {
					mPhoto = BitmapFactory.decodeStream(inputStream);
					if (mPhoto != null) {
						imageView.setImageBitmap(mPhoto);
						// The picture is saved through the image loader, and picUrl points at the
						// returned path; an empty path leaves the previous picUrl in place.
						String path = imageLoader.saveBitmapInFile(mPhoto, mPhotoPickSize);
						if (StringUtils.isNotEmpty(path)) {
							user.setPicUrl(path);
						}
					}
				} catch (IOException e) {
					Crashlytics.logException(e);
					Log.e(TAG, "Unable to process image " + data.getData(), e);
				}
			} else if (data.getParcelableExtra("data") != null) {
				mPhoto = data.getParcelableExtra("data");
				if (mPhoto != null) {
					imageView.setImageBitmap(mPhoto);
					String path = imageLoader.saveBitmapInFile(mPhoto, mPhotoPickSize);
					if (StringUtils.isNotEmpty(path)) {
						user.setPicUrl(path);
					}
				}
			} else {
				Crashlytics.logException(new IllegalStateException("There is no data returned from gallery"));
				Log.e(TAG, "There is no data returned from gallery");
			}
		} else if (requestCode == REQUEST_CODE_CAMERA_WITH_DATA) {
			// A cancelled camera returns quietly, without the logging that the gallery branch
			// does.
			if (resultCode != RESULT_OK) {
				return;
			}
			// The crop reads the file at mCurrentPhotoPath, which the camera wrote through
			// EXTRA_OUTPUT.
			doCropPhoto();
		}
	}

	/**
	 * Registers the captured photo with the media scanner and starts cropping it.
	 */
	protected void doCropPhoto() {
		// Every exception is caught here, including a null mCurrentPhotoPath or a missing crop
		// activity, and each one ends in the same toast.
		try {
			// Call media scanner for new image
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(mCurrentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);

			File photoFile = new File(mCurrentPhotoPath);
			final Uri contentUriCrop = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + FILE_PROVIDER, photoFile);

			final Intent intent = getCropImageIntent(contentUriCrop);
			// The read grant lets the crop activity open the file through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The cropped bitmap returns under the gallery request code and is read from the
			// "data" extra.
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.e(TAG, "Cannot crop image", e);
			// No crop activity was available
			Toast.makeText(mContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Constructs an intent for image cropping.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		putExtraCropImage(intent);

		return intent;
	}

	/**
	 * Asks for a square 1:1 crop with mPhotoPickSize pixels on each side. The return-data flag
	 * makes the picker put the bitmap in the result's "data" extra, which onActivityResult reads.
	 */
	private void putExtraCropImage(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", mPhotoPickSize);
		intent.putExtra("outputY", mPhotoPickSize);
		intent.putExtra("return-data", true);
	}

	/**
	 * The crop extras are also added to the gallery intent, so a picker that honours them returns
	 * an image that is already square.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		putExtraCropImage(intent);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_edit_layout);

		// mContext must be set before initEventTypeHolders, because that method opens DataSource
		// with it.
		mContext = this;
		initEventTypeHolders();
		mPhotoPickSize = Constants.IMAGE_WIDTH;
		imageView = (ImageView) findViewById(R.id.person_image_stub);
		this.mEditors = (ViewGroup) findViewById(R.id.kind_editors);

		userTitleTextEdit = (EditText) findViewById(R.id.nameTextEdit);
		userTitleTextEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// initUser's setText fires this watcher, so the user's title becomes the displayed
				// name even if the person never types. user is assigned before any setText, so it
				// is not null here.
				user.setTitle(s.toString());
			}
		});

		noteEdit = (EditText) findViewById(R.id.noteEditText);
		noteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				user.setNote(s.toString());
			}
		});

		final View frame = findViewById(R.id.frame);
		photoEditorListener = new PhotoEditorListener(frame);
		frame.setOnClickListener(v -> photoEditorListener.showPhotoActionMenu());
		final View addNewEventView = findViewById(R.id.add_field_footer);
		// Each tap on the footer appends one more editor with an empty event.
		addNewEventView.setOnClickListener(v -> addEventEditor(new ValueDelta(new Event())));

		initActionBar();

		// The loader has to exist before initUser, which displays the stored picture through it.
		imageLoader = ImageLoaderHelper.getInstance(mContext).getImageLoader();

		initUser(savedInstanceState);

		// Kept so onResume can restart the activity if the language changed while it was in the
		// background.
		languageCode = SettingsUtils.getDefaultLanguageCode(getBaseContext());
		loadAd();
	}

	/**
	 * Builds the set only once. It adds every CEventType value, then each stored label that parses
	 * to CUSTOM; labels that parse to a built-in type are already present. If SQLite fails, only
	 * the built-in types remain.
	 */
	private void initEventTypeHolders() {
        if (this.eventTypeHolders == null) {
        	this.eventTypeHolders = new LinkedHashSet<>();
            for (CEventType et : CEventType.values()) {
                this.eventTypeHolders.add(new EventTypeHolder(et));
            }

            try {
                DataSource dataSource = DataSource.getInstance(mContext);
                dataSource.openRead();

                List<String> customWords = dataSource.getEventLabels();
                for (String label : customWords) {
                    CEventType cEventType = CEventType.parse(label);
                    if (cEventType == CEventType.CUSTOM) {
                        this.eventTypeHolders.add(new EventTypeHolder(CEventType.CUSTOM, label));
                    }
                }

            } catch (SQLiteException e) {
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * The editor is inflated without attaching, so it gets mEditors' layout params, and is then
     * added by hand. Example: when editorsHasBirthdayField is true, an empty new event gets
     * birthday hidden while a birthday event keeps it shown.
     */
    private void addEventEditor(ValueDelta item) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EventFieldEditorView editor = (EventFieldEditorView) inflater.inflate(R.layout.event_field_editor_view, mEditors,
			false);
		if (editor != null) {
			mEditors.addView(editor);

			final boolean birthdayEvent = item.getNewEvent().getEventType() == CEventType.BIRTHDAY;
			editor.setHideBirthday(editorsHasBirthdayField && !birthdayEvent);
			editor.prepare(eventTypeHolders, item, eventListener);
		}
	}

	/**
	 * Every child of mEditors is cast to EventFieldEditorView, and the list keeps the on-screen
	 * order.
	 */
	private List<EventFieldEditorView> getAllEditors() {
		final int childCount = mEditors.getChildCount();
		final List<EventFieldEditorView> result = new ArrayList<>(childCount);

		for (int i = 0; i < childCount; i++) {
			result.add((EventFieldEditorView) mEditors.getChildAt(i));
		}

		return result;
	}

	@Override
	protected void onResume() {
		// The language check runs before super.onResume, so a restart happens before the screen
		// resumes.
		LocaleUtils.restartActivityIfLanguageChanged(this, languageCode);

		super.onResume();
	}

	/**
	 * Saved state comes first, then the intent id, then a new blank user. Saved deltas are
	 * preferred to the stored events, so unsaved edits survive recreation.
	 */
	private void initUser(Bundle savedInstanceState) {
		List<ValueDelta> valuesDeltas = null;

		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable(Constants.USER_ALIAS);
			valuesDeltas = (List<ValueDelta>) savedInstanceState.getSerializable(Constants.VALUE_DELTA_ALIAS);
			mCurrentPhotoPath = savedInstanceState.getString("com.dravevia.bithdayapp.photoPath");
		}

		if (user == null) {
			final Intent intent = getIntent();
			// The default of 0 means no id, and only positive ids are looked up. If the lookup
			// returns null, the code falls through to a new user.
			final long idExtra = intent.getLongExtra(Constants.USER_ID_ALIAS, 0);
			if (idExtra > 0) {
				user = DomainUtils.findUser(this, idExtra, true);
			}
		}

		if (user != null) {
			String personName = LocaleUtils.getDisplayName(this, user);
			String picURI = user.getPicUrl();

			userTitleTextEdit.setText(personName);

			String note = user.getNote();
			if (StringUtils.isNotEmpty(note)) {
				noteEdit.setText(note);
			}

			if (StringUtils.isNotEmpty(picURI)) {
				imageLoader.displayImage(picURI, imageView, new Handler());
			}

			// Two passes are needed: custom labels and the birthday flag must be in place before
			// any editor is prepared, or the first editors would miss them.
			if (CollectionUtils.isNotEmpty(valuesDeltas)) {
				// at first cycle
				//    - refresh existing event labels
				//    - set flag for existing birthday event
				for (ValueDelta delta : valuesDeltas) {
					Event event = delta.getNewEvent();
					if (event.getEventType() == CEventType.CUSTOM) {
						eventTypeHolders.add(new EventTypeHolder(CEventType.CUSTOM, event.getEventLabel()));
					} else if (event.getEventType() == CEventType.BIRTHDAY) {
						editorsHasBirthdayField = true;
					}
				}

				// at second cycle
				//    - add view's for all events
				for (ValueDelta delta : valuesDeltas) {
					addEventEditor(delta);
				}
			} else {
				List<Event> events = user.getEvents();

				if (CollectionUtils.isNotEmpty(events)) {
					// For the same reason, the flag is found in a separate loop before any editor
					// is created.
					for (Event event : events) {
						if (event.getEventType() == CEventType.BIRTHDAY) {
							editorsHasBirthdayField = true;
							break;
						}
					}

					for (Event event : events) {
						addEventEditor(new ValueDelta(event));
					}
				}
			}
		} else {
			// A new person starts with one empty event editor.
			user = new User();
			addEventEditor(new ValueDelta(new Event()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The saved user, deltas and photo path use the same keys that initUser reads back.
		LocaleUtils.updateLanguage(this, languageCode);

		// The user is saved as it stands, including title, note and picUrl changes that were never
		// written to the database.
		outState.putSerializable(Constants.USER_ALIAS, user);
		// One delta per current editor, so event edits made on screen come back through initUser's
		// saved-deltas branch.
		final LinkedList<ValueDelta> valuesDeltas = getValuesDeltas(getAllEditors());

		outState.putSerializable(Constants.VALUE_DELTA_ALIAS, valuesDeltas);
		// The camera may still be writing to this file when the activity is recreated
		outState.putString("com.dravevia.bithdayapp.photoPath", mCurrentPhotoPath);
	}

	/**
	 * Replaces the title with a custom bar holding OK and Cancel. If the action bar is missing, it
	 * is logged and neither button exists.
	 */
	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar == null){
			Crashlytics.logException(new IllegalStateException("Action bar is null"));
			Log.e(TAG, "Action bar is null");
			return;
		}

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View inflatedView = inflater.inflate(R.layout.action_bar_edit_mode, null);

		if (inflatedView != null) {
			final Button ok = (Button) inflatedView.findViewById(R.id.action_bar_button_ok);
			final Button cancel = (Button) inflatedView.findViewById(R.id.action_bar_button_cancel);

			// Leaves the screen only when saveUser returns true, so a validation or database
			// failure keeps the edits on screen.
			ok.setOnClickListener(v -> {
				if (saveUser()) {
					NavUtils.navigateUpFromSameTask(UserEditActivity.this);
				}
			});

			// Cancel writes nothing; changes held in the user object and the editors are dropped.
			cancel.setOnClickListener(v -> NavUtils.navigateUpFromSameTask(UserEditActivity.this));

			actionBar.setCustomView(inflatedView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}

	/**
	 * Returns false, after showing a toast or logging, when validation fails or SQLite throws.
	 * Returns true once the user and all its deltas are written.
	 */
	public boolean saveUser() {
		final String title = user.getTitle();
		List<ValueDelta> valuesDeltas = getValuesDeltas(getAllEditors());

		// Checks run in order: both missing, then the name, then the event. For example, an empty
		// title with one dated event shows only the fill-name message.
		if (StringUtils.isEmpty(title) && !hasNotNullEvent(valuesDeltas)) {
			Toast.makeText(mContext, getString(R.string.fill_person_name_and_birthday), Toast.LENGTH_LONG).show();
			return false;
		} else if (StringUtils.isEmpty(title)) {
			Toast.makeText(mContext, getString(R.string.fill_person_name), Toast.LENGTH_LONG).show();
			return false;
		} else if (!hasNotNullEvent(valuesDeltas)) {
			Toast.makeText(mContext, getString(R.string.Please_fill_person_birthday), Toast.LENGTH_LONG).show();
			return false;
		}

		updateFirstLastNameFromTitle(this, user);

		DataSource dataSource = DataSource.getInstance(mContext);

		try {
            dataSource.openReadWrite();
			user.setUpdated(LocalDate.now(DateTimeZone.UTC));
			// A null id means a new record. The created user replaces the field so its id is set
			// before events are linked to it.
			if (user.getId() == null) {
				user = dataSource.createUser(user);
			} else {
				dataSource.updateUser(user);
			}

			for (ValueDelta delta : valuesDeltas) {
				// A removed delta or one with no date is a deletion. One that was never stored
				// (isNew) is simply dropped, such as an editor added and then left empty.
				if (delta.isRemoved() || delta.getNewEvent().getEventDate() == null) {
					if (!delta.isNew()) {
						// We need to destroy appropriate alarms before deleting a record from db
						Long[] evIds = {delta.getOldEvent().getId()};

						// Alarms are cancelled while the event id still refers to a stored row,
						// before that row is deleted.
						AlarmUtils.cancelAlarms(mContext, evIds);
						dataSource.deleteEventsByIds(evIds);
					}
				} else if (delta.isUpdated()) {
					Event event = delta.getNewEvent();
					// Linking after the user write means the event carries the user's id, even for
					// a user created just above.
					event.setUser(user);
					// The next occurrence date and year count are recomputed from the edited date
					// before the event is written.
					BirthdayUtils.updateNextEventDateAndYearsCount(event);

					if (delta.isNew()) {
						dataSource.createEvent(event);
					} else {
						// The reminder follows the edited date
						AlarmUtils.updateEventAlarmField(mContext, event);
						AlarmUtils.recreateEventAlarm(mContext, event);
						dataSource.updateEvent(event);
					}
				}
			}

			// The user is already saved, so a failure here does not fail the save
			try {
				AlarmUtils.createRepeatableAlarm(mContext);
			} catch (SQLiteException e) {
				Crashlytics.logException(e);
				Log.e(TAG, e.getMessage(), e);
			}
		} catch (SQLiteException e) {
			Crashlytics.logException(e);
			Log.e(TAG, e.getMessage(), e);
			return false;
		} finally {
			// The data source is closed whether the save succeeds or fails.
			dataSource.close();
		}

		return true;
	}

	/**
	 * Includes removed deltas, because saveUser needs them to delete stored events.
	 */
	private LinkedList<ValueDelta> getValuesDeltas(List<EventFieldEditorView> allEditors) {
		final LinkedList<ValueDelta> valuesDeltas = new LinkedList<>();
		for (EventFieldEditorView editor : allEditors) {
			valuesDeltas.add(editor.getValueDelta());
		}
		return valuesDeltas;
	}

	/**
	 * True when some delta that is not removed has both a date and a type. Example: one removed
	 * dated event plus one undated event gives false.
	 */
	private boolean hasNotNullEvent(List<ValueDelta> valuesDeltas) {
		for (ValueDelta delta : valuesDeltas) {
			if (!delta.isRemoved()) {
				Event newEvent = delta.getNewEvent();
				if (newEvent.getEventDate() != null && newEvent.getEventType() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles the photo popup's choices; the anchor is the photo frame, which also supplies the
	 * context for the FileProvider URI.
	 */
	private final class PhotoEditorListener implements PhotoActionPopup.Listener {
		private final View anchorView;

		private PhotoEditorListener(View anchorView) {
			this.anchorView = anchorView;
		}

		public void showPhotoActionMenu() {
			final boolean hasPicture = StringUtils.isNotEmpty(user.getPicUrl());
			// The remove item is offered only when a picture is already set.
			final int mode = hasPicture ? PhotoActionPopup.MODE_HAS_PICTURE : 0;

			PhotoActionPopup.createPopupMenu(mContext, anchorView, this, mode).show();
		}

		@Override
		public void onRemovePictureChosen() {
			// Clears the bitmap and shows the placeholder. A null picUrl means the next save
			// stores no picture.
			mPhoto = null;
			final Bitmap placeholder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_contact_picture_holo_light);
			imageView.setImageBitmap(placeholder);
			user.setPicUrl(null);
		}

		@Override
		public void onTakePhotoChosen() {
			PackageManager pm = getPackageManager();
			// The missing feature is only logged; resolveActivity below decides whether capture
			// goes ahead.
			if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
				Log.w(TAG, "There is no camera functionality on device");
			}

			try {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// If no camera activity resolves, nothing happens and no message is shown.
				if (cameraIntent.resolveActivity(pm) != null) {
					// Create the File where the photo should go
					File photoFile = null;
					try {
						photoFile = createImageFile();
					} catch (IOException e) {
						Crashlytics.logException(e);
						Log.e(TAG, "Unable to create image file", e);
					}
					// Continue only if the File was successfully created
					if (photoFile != null) {
						Uri photoURI = FileProvider.getUriForFile(anchorView.getContext(), "com.dravevia" + FILE_PROVIDER,
							photoFile);
						// With EXTRA_OUTPUT the camera writes to the file instead of returning a
						// bitmap, which is why doCropPhoto works from mCurrentPhotoPath.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
						startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA_WITH_DATA);
					}
				}
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(mContext, R.string.photoCameraNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

		/** Create a File for saving an image */
		private File createImageFile() throws IOException {
			// Create an image file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			// Uses the app's own external pictures directory. createTempFile adds a unique part
			// between the prefix and ".jpg".
			File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File image = File.createTempFile(imageFileName, /* prefix */
			".jpg", /* suffix */
			storageDir /* directory */
			);

			// Remember the path so the photo can be cropped once the camera returns
			mCurrentPhotoPath = image.getAbsolutePath();

			return image;
		}

		@Override
		public void onPickFromGalleryChosen() {
			// The picked image comes back under REQUEST_CODE_PHOTO_PICKED_WITH_DATA and is decoded
			// in onActivityResult.
			try {
				// Launch picker to choose photo for selected contact
				final Intent intent = getPhotoPickIntent();
				startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(mContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
			}
		}
	}
}
