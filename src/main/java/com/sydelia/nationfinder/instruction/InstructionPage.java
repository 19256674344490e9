/*
 * Shows one tutorial page: a title, main text, two images and a sub-text picked by the page index.
 * The index goes into the fragment arguments in newInstance, is read back in onCreate and selects
 * the content in onViewCreated once the view exists. Indices 0 to 3 have content; any other index,
 * including the default -1 when no arguments were set, leaves the views as the layout defines
 * them.
 */
package com.sydelia.nationfinder.instruction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydelia.nationfinder.R;

public class InstructionPage extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate; both must use the same one.
     */
    private static String TUTORIAL_PAGE = "tutorialPage";

    /**
     * -1 marks that no index was given, and it matches no case below.
     */
    private int pageNumber = -1;

    public static InstructionPage newInstance(int pageNumber) {
        // The index travels in the arguments rather than a constructor, since the system recreates
        // fragments through the empty constructor and restores their arguments.
        InstructionPage fragment = new InstructionPage();

        Bundle args = new Bundle();
        args.putInt(TUTORIAL_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public InstructionPage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, the instance and its pageNumber survive a configuration change instead of
        // being rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            pageNumber = getArguments().getInt(TUTORIAL_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_instruction_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up on the view passed in, which onCreateView has already inflated.
        TextView pageTitle = view.findViewById(R.id.page_title);
        TextView pageText = view.findViewById(R.id.instruction_page_text);
        TextView pageSubText = view.findViewById(R.id.instruction_page_subtext);
        ImageView image1 = view.findViewById(R.id.instructions_image);
        ImageView image2 = view.findViewById(R.id.instructions_sub_image);

        // Each case sets all five views; the four cases match the four pages InstructionAdapter
        // reports.
        switch (pageNumber) {
            case 0: {
                pageTitle.setText(R.string.manual_welcome);
                pageText.setText(R.string.instructions_text_welcome);
                image1.setImageResource(R.drawable.welcome);
                image2.setImageResource(R.drawable.welcome_correct_sub);
                pageSubText.setText(R.string.instructions_sub_text_welcome);
                break;
            }
            case 1: {
                pageTitle.setText(R.string.manual_news_feed);
                pageText.setText(R.string.instructions_text_news_feed);
                image1.setImageResource(R.drawable.feed_instruction);
                image2.setImageResource(R.drawable.feed_sub_image);
                pageSubText.setText(R.string.instructions_sub_text_news_feed);
                break;
            }
            case 2: {
                pageTitle.setText(R.string.manual_people_search);
                pageText.setText(R.string.instructions_people_search);
                image1.setImageResource(R.drawable.results);
                image2.setImageResource(R.drawable.search_result_sub_image);
                pageSubText.setText(R.string.instructions_sub_text_people_search);
                break;
            }
            case 3: {
                pageTitle.setText(R.string.manual_get_connected);
                pageText.setText(R.string.instructions_get_connected);
                image1.setImageResource(R.drawable.connections);
                image2.setImageResource(R.drawable.connected_sub_image);
                pageSubText.setText(R.string.instructions_sub_text_get_connected);
                break;
            }
        }
    }
}
