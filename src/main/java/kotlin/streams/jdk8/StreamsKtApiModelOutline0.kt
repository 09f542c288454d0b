/*
 * Exposes one-line top-level functions that forward to java.nio.file.Files, ClassValue and
 * CompletableFuture. All of them compile into the single JVM class named by the annotation. No
 * state is shared and no call order is required, and exceptions from the platform calls propagate
 * unchanged. Overloads share the name m and are told apart by their parameter lists, with suffixed
 * names where two signatures would otherwise clash.
 */
@file:JvmName("StreamsKt\$\$ExternalSyntheticApiModelOutline0")

package kotlin.streams.jdk8

import java.nio.file.CopyOption
import java.nio.file.DirectoryStream
import java.nio.file.FileStore
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.FileAttribute
import java.nio.file.attribute.FileTime
import java.nio.file.attribute.PosixFilePermission
import java.nio.file.attribute.UserPrincipal
import java.util.concurrent.CompletableFuture

// Static wrappers around java.nio.file and related platform calls.

fun m(path: Path?): Long = Files.size(path)

/**
 * The attribute string takes the view:name form, and the LinkOption array is spread into the
 * varargs, so an empty array makes the call follow symbolic links.
 */
fun m(path: Path?, attribute: String?, options: Array<out LinkOption>): Any? = Files.getAttribute(path, attribute, *options)

/**
 * ClassValue computes the value for a class on its first request to this cache and returns the
 * stored value on later requests.
 */
fun m(cache: ClassValue<*>, type: Class<*>?): Any? = cache.get(type)

fun m(dir: Path?, glob: String?): DirectoryStream<Path>? = Files.newDirectoryStream(dir, glob)

fun m_3(path: Path?): FileStore? = Files.getFileStore(path)

/**
 * A null suffix makes the platform use ".tmp", and the file is created in the default temporary
 * directory.
 */
fun m(prefix: String?, suffix: String?, attributes: Array<out FileAttribute<*>>): Path? = Files.createTempFile(prefix, suffix, *attributes)

fun m(prefix: String?, attributes: Array<out FileAttribute<*>>): Path? = Files.createTempDirectory(prefix, *attributes)

fun m(path: Path?, attribute: String?, value: Any?, options: Array<out LinkOption>): Path? = Files.setAttribute(path, attribute, value, *options)

fun m(dir: Path?, prefix: String?, suffix: String?, attributes: Array<out FileAttribute<*>>): Path? = Files.createTempFile(dir, prefix, suffix, *attributes)

fun m(dir: Path?, prefix: String?, attributes: Array<out FileAttribute<*>>): Path? = Files.createTempDirectory(dir, prefix, *attributes)

/**
 * The new link comes first and the existing file second, which is the reverse of the
 * source-then-target order used by move.
 */
fun m(link: Path?, existing: Path?): Path? = Files.createLink(link, existing)

fun m(source: Path?, target: Path?, options: Array<out CopyOption>): Path? = Files.move(source, target, *options)

fun m(link: Path?, target: Path?, attributes: Array<out FileAttribute<*>>): Path? = Files.createSymbolicLink(link, target, *attributes)

fun m(path: Path?, time: FileTime?): Path? = Files.setLastModifiedTime(path, time)

fun m(path: Path?, owner: UserPrincipal?): Path? = Files.setOwner(path, owner)

fun m(path: Path?, permissions: Set<PosixFilePermission>?): Path? = Files.setPosixFilePermissions(path, permissions)

/**
 * Unlike the m$2 wrapper, this creates any missing parent directories and does not fail when the
 * directory already exists.
 */
fun m(dir: Path?, attributes: Array<out FileAttribute<*>>): Path? = Files.createDirectories(dir, *attributes)

fun m(path: Path?, options: Array<out LinkOption>): FileTime? = Files.getLastModifiedTime(path, *options)

fun m_4(path: Path?, options: Array<out LinkOption>): UserPrincipal? = Files.getOwner(path, *options)

fun m_5(path: Path?, attributes: String?, options: Array<out LinkOption>): MutableMap<String, Any?>? = Files.readAttributes(path, attributes, *options)

fun m_6(path: Path?, options: Array<out LinkOption>): MutableSet<PosixFilePermission>? = Files.getPosixFilePermissions(path, *options)

/**
 * The returned future stays incomplete until some caller completes it.
 */
fun m(): CompletableFuture<Any?> = CompletableFuture()

/**
 * Throws NoSuchFileException when nothing exists at the path, and DirectoryNotEmptyException for a
 * directory that still has entries.
 */
fun m_7(path: Path?) {
    Files.delete(path)
}

fun `m$1`(link: Path?): Path? = Files.readSymbolicLink(link)

fun `m$1`(path: Path?, attributes: Array<out FileAttribute<*>>): Path? = Files.createFile(path, *attributes)

fun `m$2`(dir: Path?, attributes: Array<out FileAttribute<*>>): Path? = Files.createDirectory(dir, *attributes)

fun `m$3`(path: Path?): Boolean = Files.isHidden(path)
