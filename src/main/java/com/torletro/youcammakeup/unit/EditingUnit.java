package com.torletro.youcammakeup.unit;

/**
 * The editor's editing unit, held by EditViewActivity (editingUnit / editingUnitOf). No member is
 * called on it.
 */
public class EditingUnit {
}
