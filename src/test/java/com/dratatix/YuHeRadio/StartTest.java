package com.dratatix.YuHeRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.dratatix.YuHeRadio.play.YuHeRadioMain;
import com.dratatix.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsBundledListAndPlaysFirstChannel() {
		Host.prepare();
		YuHeRadioMain main = Robolectric.buildActivity(YuHeRadioMain.class).setup().get();
		List<Integer> commands = Host.runServices();
		Host.idle(100);
		ExpandableListAdapter adapter = main.expandableListViewMenu.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			shown.append(adapter.getGroup(g)).append(':');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				shown.append(adapter.getChild(g, c)).append(',');
			}
			shown.append(';');
		}
		assertEquals("Recent listen:;My favourite:;News:City News,World Report,;Music:Classic Hall,Pop Wave,;Traffic:Road Watch,;", shown.toString());
		assertEquals(Integer.valueOf(0), commands.get(0));
		String display = ((TextView) main.findViewById(R.id.edittext_display)).getText().toString();
		assertTrue(display, display.startsWith("Playing: City News"));
	}
}
