// Opens and closes a branch of a value tree (DocumentContext.xmlToHtml): the list with the given
// id and its image I<id>, closed.gif or open.gif.
function showBranch(id) {
  var branch = document.getElementById(id);
  var img = document.getElementById("I" + id);
  var closed = branch.style.display != "block";
  branch.style.display = closed ? "block" : "none";
  img.src = img.src.replace(closed ? "closed.gif" : "open.gif", closed ? "open.gif" : "closed.gif");
}
