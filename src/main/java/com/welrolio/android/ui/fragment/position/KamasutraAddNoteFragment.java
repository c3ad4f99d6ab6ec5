/*
 * Lets the user write or edit the note attached to one stance, which onCreate looks up from the
 * "stanceId" argument. onCreateView fills the field with the existing note, or with a placeholder
 * and a space when there is none, and puts the cursor at the end. Saving stores the note through
 * ResourceManager, may show a one-time notice, and then pops the back stack entry named "addnote".
 * The screen therefore only closes if it was added under that name.
 */
package com.welrolio.android.ui.fragment.position;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.welrolio.android.R;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.data.StanceModel;
import com.welrolio.android.ui.fragment.KamasutraFragment;
import com.welrolio.android.utils.SoundHandler;

public class KamasutraAddNoteFragment extends KamasutraFragment {

	private Button saveButton;
	private StanceModel stance;
	private EditText noteText;
	
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

		// Reads the arguments directly, so the fragment needs a bundle containing "stanceId".
		stance = ResourceManager.getStanceModelForID(getArguments().getInt("stanceId"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.add_note, null);
		
		noteText = view.findViewById(R.id.note_text);
		saveButton = view.findViewById(R.id.note_save);
		saveButton.setOnClickListener(this);
		
		if(stance.hasNote()){
			noteText.setText(stance.getNote());
		}else{
			// The trailing space lets typing start after the placeholder. save treats text that
			// equals the placeholder once trimmed as no note.
			noteText.setText(getString(R.string.note_placeholder) + " ");
		}
		
		noteText.setSelection(noteText.getText().length());
		
		noteText.setTypeface(ResourceManager.getGeorgia(getActivity().getApplicationContext()));
		noteText.requestFocus();
		
		setTitle(getArguments().getString("title"));
		
		return view;
	}
	
	/**
	 * Hides the keyboard, opened by requestFocus, whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause(){
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.note_save:
			SoundHandler.playSound(getActivity(), R.raw.clickneutral);
			save();
		}
	}
	
	public void save(){
		
		String note = noteText.getText().toString();
		
		if(note.trim().equals(getString(R.string.note_placeholder))){
			stance.setNote("");
		}else{
			stance.setNote(note);
		}
		
		ResourceManager.setChangedPosition(getActivity(), stance);
		confirmSaveAndClose();
	}
	
	private void confirmSaveAndClose() {

		// In the placeholder case the note was set to an empty string while the field still shows
		// the placeholder, so the two differ and the notice path is taken.
		if(!stance.getNote().equals(noteText.getText().toString())){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The flag is cleared before the dialog appears, so the notice shows at most once
			// while the preference keeps its value. Only the OK button closes the screen on this
			// path; dismissing the dialog another way leaves the note screen open.
			Boolean showDialog = prefs.getBoolean("showNoteDialog", true);
		
			if(showDialog){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("showNoteDialog", false);
				editor.commit();
				
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setMessage(getString(R.string.note_dialog_body));
				
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.by_mood_dialog_ok),new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closeNoteScreen();
					}
				});
				
				alert.show();
			}else{
				closeNoteScreen();
			}
		}else{
			closeNoteScreen();
		}
		
	}

	private void closeNoteScreen() {
		getActivity().getSupportFragmentManager().popBackStack("addnote", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
