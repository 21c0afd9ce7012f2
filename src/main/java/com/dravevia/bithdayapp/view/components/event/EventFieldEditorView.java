/*
 * Edits one event of a person held in a ValueDelta. prepare must run after inflation and writes
 * every choice straight into the delta's new event, marking it updated. The type spinner is built
 * from shownHolders and matched to the event through getCurrentHolder; choosing the label-less
 * custom entry asks for a new label. Moving to or from the birthday type, and removing a birthday
 * editor, is reported to the listener. setHideBirthday keeps the birthday entry out of this
 * editor's list.
 */
package com.dravevia.bithdayapp.view.components.event;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.activity.controls.DatePickerFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Editor of one event of a person (root view of R.layout.event_field_editor_view): its type or
 * custom label, its date with or without the year, and a button that removes it.
 */
public class EventFieldEditorView extends LinearLayout {

    /**
     * Tag of the date picker dialog in the activity's fragment manager.
     */
    private static final String DATE_PICKER_TAG = "event_date_picker";

    private Spinner typeSpinner;
    private Button dateButton;
    /**
     * When checked, the date is shown without its year.
     */
    private CheckBox yearUnknownBox;

    /**
     * Holds the event being edited, along with its updated and removed flags.
     */
    private ValueDelta valueDelta;
    private IEventFieldActionListener listener;
    /**
     * Only prepare and updateEventTypes read this, so it must be set before they run to take
     * effect.
     */
    private boolean hideBirthday;
    /**
     * The types in the order the spinner shows them.
     */
    private final List<EventTypeHolder> shownHolders = new ArrayList<>();

    public EventFieldEditorView(final Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from XML.
     */
    public EventFieldEditorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only once inflation is done, and prepare uses them, so prepare must
        // come after this.
        super.onFinishInflate();
        typeSpinner = (Spinner) findViewById(R.id.event_type);
        dateButton = (Button) findViewById(R.id.event_date);
        yearUnknownBox = (CheckBox) findViewById(R.id.event_year_unknown);
    }

    public void prepare(final Collection<EventTypeHolder> eventTypeHolders, final ValueDelta delta,
                        final IEventFieldActionListener actionListener) {
        this.valueDelta = delta;
        this.listener = actionListener;
        final Event event = delta.getNewEvent();

        // Remembered so the listener hears of a default birthday only after the editor is fully
        // set up.
        boolean birthdayChosen = false;
        if (event.getEventType() == null) {
            // A new event takes the first type offered
            for (EventTypeHolder holder : eventTypeHolders) {
                // For holders [birthday, X], hideBirthday true gives X; false gives birthday and
                // sets birthdayChosen.
                if (!hideBirthday || holder.getEventType() != CEventType.BIRTHDAY) {
                    event.setEventType(holder.getEventType());
                    event.setEventLabel(holder.getLabel());
                    birthdayChosen = holder.getEventType() == CEventType.BIRTHDAY;
                    break;
                }
            }
        }
        // setChecked below unboxes this value, so a null would throw.
        if (event.getYearUnknown() == null) {
            event.setYearUnknown(false);
        }

        // The list is filled before its listener is set, and the guard in onTypeSelected ignores
        // the selection the spinner reports later.
        updateEventTypes(eventTypeHolders);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly onto shownHolders, which has the adapter's order.
                onTypeSelected(shownHolders.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        yearUnknownBox.setChecked(event.getYearUnknown());
        yearUnknownBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            event.setYearUnknown(isChecked);
            // A checkbox change marks the delta updated and reformats the date.
            valueDelta.setUpdated(true);
            updateDateText();
        });
        dateButton.setOnClickListener(v -> showDatePicker());
        findViewById(R.id.event_delete).setOnClickListener(v -> remove());
        updateDateText();
        // A delta restored after recreation may already be removed
        if (delta.isRemoved()) {
            setVisibility(GONE);
        }

        if (birthdayChosen) {
            listener.onBirthdayTypeSelected(this);
        }
    }

    /**
     * Refills the type list from the given holders (without birthday when it is hidden) and
     * selects the type of this editor's event.
     */
    public void updateEventTypes(final Collection<EventTypeHolder> eventTypeHolders) {
        // For example, with hideBirthday set and a birthday event, the filter drops birthday and
        // the current holder is appended at the end, so the spinner can still show the event's
        // type.
        shownHolders.clear();
        for (EventTypeHolder holder : eventTypeHolders) {
            if (!hideBirthday || holder.getEventType() != CEventType.BIRTHDAY) {
                shownHolders.add(holder);
            }
        }
        final EventTypeHolder current = getCurrentHolder();
        // Holders are compared with equals, because getCurrentHolder builds a new object on each
        // call.
        if (!shownHolders.contains(current)) {
            shownHolders.add(current);
        }

        // titles line up with shownHolders index by index.
        final List<String> titles = new ArrayList<>(shownHolders.size());
        for (EventTypeHolder holder : shownHolders) {
            titles.add(getTitle(holder));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        selectCurrentType();
    }

    public boolean isHideBirthday() {
        return hideBirthday;
    }

    public void setHideBirthday(final boolean hideBirthday) {
        this.hideBirthday = hideBirthday;
    }

    public ValueDelta getValueDelta() {
        return valueDelta;
    }

    private EventTypeHolder getCurrentHolder() {
        final Event event = valueDelta.getNewEvent();
        final CEventType eventType = event.getEventType();
        // A non-custom event always gets a null label, so its stored label never affects finding
        // its list entry; each custom label is its own entry.
        return new EventTypeHolder(eventType, eventType == CEventType.CUSTOM ? event.getEventLabel() : null);
    }

    private String getTitle(final EventTypeHolder holder) {
        // CUSTOM without a label is the entry that asks for a new label
        if (holder.getEventType() == CEventType.CUSTOM && holder.getLabel() != null) {
            return holder.getLabel();
        }
        return getContext().getString(holder.getEventType().getResourceId());
    }

    private void selectCurrentType() {
        // Puts the spinner back on the event's own type; this is how a dropped label request
        // undoes picking the new-label entry.
        typeSpinner.setSelection(shownHolders.indexOf(getCurrentHolder()));
    }

    private void onTypeSelected(final EventTypeHolder holder) {
        // The spinner also reports the selection made in code
        if (holder.equals(getCurrentHolder())) {
            return;
        }
        // Picking the label-less custom entry changes nothing yet; the type is set only after a
        // label is entered.
        if (holder.getEventType() == CEventType.CUSTOM && holder.getLabel() == null) {
            askForLabel();
        } else {
            setEventType(holder);
        }
    }

    private void setEventType(final EventTypeHolder holder) {
        final Event event = valueDelta.getNewEvent();
        // Read before the type changes, to tell leaving birthday apart from entering it.
        final boolean wasBirthday = event.getEventType() == CEventType.BIRTHDAY;
        event.setEventType(holder.getEventType());
        event.setEventLabel(holder.getLabel());
        valueDelta.setUpdated(true);

        // Moving from birthday to any other type makes only the deselect call.
        if (wasBirthday) {
            listener.onBirthdayTypeDeselected(this);
        } else if (holder.getEventType() == CEventType.BIRTHDAY) {
            listener.onBirthdayTypeSelected(this);
        }
    }

    private void askForLabel() {
        // Nothing is written until OK is pressed with a non-blank label.
        final EditText labelEdit = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.event_new_label)
                .setView(labelEdit)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is trimmed, so a label of only spaces counts as empty and reverts
                    // the spinner.
                    final String label = labelEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(label)) {
                        selectCurrentType();
                        return;
                    }
                    // The type is set before the listener call, so when lists are refilled,
                    // getCurrentHolder already returns the new label and the spinner lands on it.
                    setEventType(new EventTypeHolder(CEventType.CUSTOM, label));
                    // The listener adds the label to every editor's list, this one included
                    listener.onCustomLabelAdded(this, label);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> selectCurrentType())
                .setOnCancelListener(dialog -> selectCurrentType())
                .show();
    }

    private void showDatePicker() {
        final Event event = valueDelta.getNewEvent();
        // An event with no date yet opens the picker on today.
        final LocalDate date = event.getEventDate() != null ? event.getEventDate() : LocalDate.now();
        final DatePickerFragment datePicker = new DatePickerFragment();
        // The picker counts months from 0
        datePicker.init((view, year, month, day) -> {
            event.setEventDate(new LocalDate(year, month + 1, day));
            valueDelta.setUpdated(true);
            updateDateText();
        }, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // The view's context must be a FragmentActivity for this cast.
        datePicker.show(((FragmentActivity) getContext()).getSupportFragmentManager(), DATE_PICKER_TAG);
    }

    /**
     * Called after any change to the date or the year flag.
     */
    private void updateDateText() {
        final Event event = valueDelta.getNewEvent();
        final LocalDate eventDate = event.getEventDate();
        if (eventDate == null) {
            dateButton.setText(R.string.event_select_date);
        } else {
            dateButton.setText(DateUtils.dateToString(getContext(), eventDate, event.getYearUnknown()));
        }
    }

    /**
     * The view stays in the editors list, hidden, so the activity deletes the stored event on save.
     */
    private void remove() {
        // The removed flag stays on the delta, and prepare hides an editor whose delta is already
        // removed.
        valueDelta.setRemoved(true);
        setVisibility(GONE);
        // This is the same notice setEventType gives when leaving the birthday type.
        if (valueDelta.getNewEvent().getEventType() == CEventType.BIRTHDAY) {
            listener.onBirthdayTypeDeselected(this);
        }
    }

    /**
     * Calls the editor makes to its owner: one after a new custom label, and a pair on entering or
     * leaving the birthday type.
     */
    public interface IEventFieldActionListener {
        void onCustomLabelAdded(EventFieldEditorView view, String label);

        void onBirthdayTypeSelected(EventFieldEditorView view);

        void onBirthdayTypeDeselected(EventFieldEditorView view);
    }
}
