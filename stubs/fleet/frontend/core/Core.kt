// Stand-in for the host's frontend: the storage key of the frontend database.
package fleet.frontend.core

const val frontendDbStorageKey = "frontend"
