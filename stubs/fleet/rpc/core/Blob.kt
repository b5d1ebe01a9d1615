// Stand-in for the host's RPC layer: a chunk of bytes.
package fleet.rpc.core

class Blob(val bytes: ByteArray)
