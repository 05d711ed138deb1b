package app.cydatro

/**
 * Fixes the three table names for categories, looks and their mapping, shared as a single object.
 */
object CydaTroSchema : CydaTroDao(
        categoryTable = "CydaTroCategory",
        lookTable = "CydaTroLook",
        categoryLookMappingTable = "CydaTroMapping")
