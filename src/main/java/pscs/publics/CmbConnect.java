/*
 * Combo box of strings that maps its selected text back to the matching connection info bean, kept
 * in a parallel list.
 */
package pscs.publics;

import java.util.ArrayList;

import pscs.bean.BeanConnectInfo;

public class CmbConnect extends ComboBox_String {

	private static final long serialVersionUID = 1L;
	
	public boolean autoLoad = false;
	public ArrayList<BeanConnectInfo> connInfos = new ArrayList<BeanConnectInfo>();

	public BeanConnectInfo getCurrBeanConnectInfo() {
		if (getSelectedItem() != null) {
			for (int i = 0; i < connInfos.size(); ++i) {				
				// This is a linear scan, and the first bean whose name equals the selected text
				// wins.
				if (connInfos.get(i).getName().equals(getSelectedItem().toString())) { return connInfos.get(i); }
			}
			return null;
		} else {
			return null;
		}
	}

}
