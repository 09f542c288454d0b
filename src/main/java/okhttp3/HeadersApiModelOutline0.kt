/*
 * Forwards single calls to java.nio.file, java.io, java.util.stream and Commons Compress zip
 * entries from top-level functions that compile into the JVM class named by the annotation.
 * Nothing is shared between the functions, and exceptions from the wrapped calls propagate
 * unchanged.
 */
@file:JvmName("Headers\$\$ExternalSyntheticApiModelOutline0")

package okhttp3

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.UncheckedIOException
import java.nio.channels.SeekableByteChannel
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.OpenOption
import java.nio.file.Path
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.FileTime
import java.util.stream.Stream
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry

// Static wrappers around java.nio.file, stream and zip entry time calls.

fun m(path: Path?, stream: OutputStream?): Long = Files.copy(path, stream)

/**
 * Throws UnsupportedOperationException for a path that is not on the default file system.
 */
fun m(path: Path): File? = path.toFile()

fun m(cause: IOException?): UncheckedIOException = UncheckedIOException(cause)

fun m(message: String?, cause: IOException?): UncheckedIOException = UncheckedIOException(message, cause)

fun m_3(path: Path): String = path.toString()

fun m(path: Path?, options: Set<out OpenOption>?, attributes: Array<out FileAttribute<*>>): SeekableByteChannel? = Files.newByteChannel(path, options, *attributes)

fun m(path: Path?, options: Array<out OpenOption>): SeekableByteChannel? = Files.newByteChannel(path, *options)

/**
 * Visits the tree depth first and returns start once the visitor finishes or ends the walk.
 */
fun m(start: Path?, visitor: FileVisitor<in Path>?): Path? = Files.walkFileTree(start, visitor)

/**
 * Like the m$1 and m$2 getters, this returns null when the entry carries no such time.
 */
fun m(entry: ZipArchiveEntry): FileTime? = entry.lastModifiedTime

/**
 * The array is spread into the varargs, so each element becomes one stream item instead of the
 * whole array becoming a single item.
 */
fun m(values: Array<Any?>): Stream<Any?>? = Stream.of(*values)

fun m() {}

fun `m$1`(entry: ZipArchiveEntry): FileTime? = entry.lastAccessTime

fun `m$2`(entry: ZipArchiveEntry): FileTime? = entry.creationTime
