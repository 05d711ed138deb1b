/*
 * A single shared CydaTroDao set up with the category, look and mapping table names.
 */
package app.cydatro

object CydaTroSchema : CydaTroDao(
        categoryTableName = "CydaTroCategory",
        lookTableName = "CydaTroLook",
        mappingTableName = "CydaTroMapping")
