/*
 * Builds TransitionPresetData from preset XML through element callbacks: a theme element opens a
 * group, each transition element creates an item bound to the current group, and process and
 * source elements attach to the most recent item. The group is added to the data only when its
 * theme element closes, after all its items are registered. parsingGroup and parsingItem carry
 * this state between callbacks, so nested elements must follow their parent.
 */
package com.privodex.preset.transition;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.PresetItem;
import com.privodex.preset.parser.PresetXmlParser;

public class TransitionPresetParser extends PresetXmlParser<TransitionPresetData> implements PresetAdapter<TransitionPresetData> {

    protected TransitionPresetGroup parsingGroup;
    protected TransitionPresetItem parsingItem;

    public TransitionPresetParser(OptionMap optionMap) {

        super(optionMap);

        setAdapter(this);

        setDataClass(TransitionPresetData.class);

    }

    @Override
    public void attachChildAttributes(TransitionPresetData transitionPresetData, String elementName, OptionMap optionMap) {

        // Names are matched by substring in this order, so any element whose name contains "theme"
        // is treated as a group even if it also contains another keyword.
        if (elementName.contains("theme")) {

            parsingGroup = new TransitionPresetGroup();
            parsingGroup.initAttributes(optionMap);

        } else if (elementName.contains("transition")) {

            parsingItem = new TransitionPresetItem();
            parsingItem.initAttributes(optionMap);
            parsingItem.initGroup(parsingGroup);

            // 아이템 등록
            parsingGroup.addItem(parsingItem.getName(), parsingItem);

            // 아이템 타입
            if (parsingGroup.mPremium) {

                // Premium groups override whatever item type initAttributes read from the
                // attributes.
                parsingItem.setItemType(PresetItem.ItemType.PREMIUM);

            }

        } else if (elementName.contains("process")) {

            TransitionPresetProcess process = new TransitionPresetProcess();
            process.initAttributes(optionMap);

            parsingItem.mProcesses.add(process);

        } else if (elementName.contains("source")) {

            parsingItem.initSource(optionMap);

        }

    }

    @Override
    public void detachChildElement(TransitionPresetData transitionPresetData, String elementName) {

        if (elementName.contains("theme")) {

            // Registering on close means the data receives the group with every item already
            // added.
            transitionPresetData.addGroup(parsingGroup.getName(), parsingGroup);

        } else if (elementName.contains("transition")) {

        }

    }

    @Override
    public void attachChildElement(TransitionPresetData transitionPresetData, String elementName) {

    }

    @Override
    public void attachChildValue(TransitionPresetData transitionPresetData, String elementName, String elementValue) {

    }

}
