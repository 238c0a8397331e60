/*
 * Implements IVfComm with a pair of connect and disconnect callback properties and operations to
 * send raw bytes or a string frame, read a frame, open, close and test the link.
 */
package net.landevan.pos.eft.vf

class BtComm: IVfComm
{
	override var connect: (() -> Unit)?
		get() = TODO("Not yet implemented")
		set(value) {}

	override var disconnect: (() -> Unit)?
		get() = TODO("Not yet implemented")
		set(value) {}

	override fun SendBytes(cmd: ByteArray): Boolean
	{
		TODO("Not yet implemented")
	}

	override fun SendFrame(cmd: String): Boolean
	{
		TODO("Not yet implemented")
	}

	override fun ReadFrame(): String
	{
		TODO("Not yet implemented")
	}

	override fun Open()
	{
		TODO("Not yet implemented")
	}

	override fun Close()
	{
		TODO("Not yet implemented")
	}

	override fun Test(): Boolean
	{
		TODO("Not yet implemented")
	}
}
